/*
 * Unlike Telegram's servers, which are reached over the network and push updates asynchronously,
 * this answers each request synchronously on the caller's thread, under a lock on the instance. It
 * works from state held only in memory, so every account, contact, request and file is gone when
 * the process ends.
 */
package org.cloudchat.server;

import android.graphics.BitmapFactory;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Stand-in for the CloudChat cloud: Telegram's servers with this fork's methods, which cannot
 * be had here. It runs in-process: ConnectionsManager connects one Session per account (by its
 * auth key) and hands each request's TLObject to {@link Session#invoke}; the answer is built
 * from the state kept here in memory (users signed in by phone, contacts, ...). Updates for a
 * user are pushed to every session signed in as that user. {@link #setOffline} drops the
 * network: sessions are told, and updates wait until it is back.
 */
public class CloudServer {

    public interface SessionListener {
        void onUpdates(TLRPC.Updates updates);

        void onConnectionChanged(boolean online);
    }

    public class Session {
        private final long authKeyId;
        private final SessionListener listener;
        private final ArrayList<TLRPC.Updates> pendingUpdates = new ArrayList<>();

        private Session(long authKeyId, SessionListener listener) {
            this.authKeyId = authKeyId;
            this.listener = listener;
        }

        public boolean isOnline() {
            return !offline;
        }

        public TLObject invoke(TLObject request) {
            synchronized (CloudServer.this) {
                Integer userId = authorizations.get(authKeyId);
                try {
                    if (request instanceof TLRPC.TL_auth_signUp) {
                        return signUp(this, (TLRPC.TL_auth_signUp) request);
                    }
                    if (userId == null) {
                        return error(401, "AUTH_KEY_UNREGISTERED");
                    }
                    return handle(this, users.get(userId), request);
                } catch (ServerError e) {
                    return error(e.code, e.getMessage());
                }
            }
        }
    }

    static class ServerError extends Exception {
        final int code;

        ServerError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    static class ServerUser {
        int id;
        long accessHash;
        String phone;
        String firstName;
        String lastName;
        String username;
        String details;
        final HashSet<Integer> contacts = new HashSet<>();
        final HashSet<Integer> blocked = new HashSet<>();
        final ArrayList<ServerBotApp> recentApps = new ArrayList<>();
        boolean cancelled;
        int cancellationDate;
        boolean cancellationForbidden;
        int registerDate;
        String inviteCode;
        int inviteUsesLeft = INVITE_USES;
        boolean inviteDisabled;
        int invitedBy;
        final ArrayList<Integer> invitedUsers = new ArrayList<>();
    }

    static class ServerRequest {
        long id;
        int fromId;
        int toId;
        String comment;
        TLRPC.ContactApplyMethod way;
        TLRPC.ContactReqState state;
    }

    static class ServerBotApp {
        int botId;
        String name;
        String link;
        boolean fullScreen;
        boolean themeLight;
    }

    static class ServerGroup {
        int id;
        String title;
        final HashSet<Integer> members = new HashSet<>();
    }

    /** Days an account asking for its deletion has to revoke it. */
    static final int CANCELLATION_DAYS = 7;
    /** How many accounts can register with one invitation code. */
    static final int INVITE_USES = 10;
    private static final String INVITE_CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static volatile CloudServer instance;

    private final HashMap<Long, Session> sessions = new HashMap<>();
    private final HashMap<Long, Integer> authorizations = new HashMap<>();
    private final HashMap<Integer, ServerUser> users = new HashMap<>();
    private final HashMap<String, ServerUser> usersByPhone = new HashMap<>();
    private final HashMap<String, String> qrLinks = new HashMap<>();
    private final HashMap<String, ServerUser> usersByInviteCode = new HashMap<>();
    private int inviteMinimumAgeDays;
    private final Random random = new Random();
    private final HashMap<Long, byte[]> files = new HashMap<>();
    private final ArrayList<ServerGroup> groups = new ArrayList<>();
    private final HashMap<String, HashMap<Integer, byte[]>> fileParts = new HashMap<>();
    private final ArrayList<ServerRequest> requests = new ArrayList<>();
    private int lastUserId = 100000;
    private int lastChatId = 500000;
    private long lastRequestId;
    private volatile boolean offline;
    private final MomentService momentService = new MomentService(new MomentService.Directory() {
        @Override
        public boolean areContacts(int userId, int otherUserId) {
            ServerUser user = users.get(userId);
            return user != null && user.contacts.contains(otherUserId);
        }

        @Override
        public void notificationCreated(int userId) {
            TLRPC.TL_updates updates = new TLRPC.TL_updates();
            updates.updates.add(new TLRPC.TL_moment_updateNotify());
            push(userId, updates);
        }
    });

    public static CloudServer getInstance() {
        CloudServer localInstance = instance;
        if (localInstance == null) {
            synchronized (CloudServer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CloudServer();
                }
            }
        }
        return localInstance;
    }

    public synchronized Session connect(long authKeyId, SessionListener listener) {
        Session session = new Session(authKeyId, listener);
        sessions.put(authKeyId, session);
        return session;
    }

    /** The stand-in's own switch: the network drops (true) or comes back (false). */
    public void setOffline(boolean value) {
        ArrayList<Session> all;
        synchronized (this) {
            offline = value;
            all = new ArrayList<>(sessions.values());
        }
        for (Session session : all) {
            session.listener.onConnectionChanged(!value);
            // Telegram does not replay missed updates when a client comes back; the client fetches
            // them with updates.getDifference. Here each session's queued updates are handed to
            // its listener in order once the network returns.
            if (!value) {
                ArrayList<TLRPC.Updates> pending;
                synchronized (this) {
                    pending = new ArrayList<>(session.pendingUpdates);
                    session.pendingUpdates.clear();
                }
                for (TLRPC.Updates updates : pending) {
                    session.listener.onUpdates(updates);
                }
            }
        }
    }

    /** The stand-in's own look-up: the id of the user signed in with this phone, or 0. */
    public synchronized int getUserId(String phone) {
        ServerUser user = usersByPhone.get(phone);
        return user != null ? user.id : 0;
    }

    /** The stand-in's own look-up: whether a session is signed in as the user (a log out ends it). */
    public synchronized boolean isSignedIn(int userId) {
        return authorizations.containsValue(userId);
    }

    /** The stand-in's own look-up: how many friend requests the user has received and not cleared. */
    public synchronized int getReceivedRequestCount(int userId) {
        int count = 0;
        for (ServerRequest request : requests) {
            if (request.toId == userId) {
                count++;
            }
        }
        return count;
    }

    /** The stand-in's own way to make a group of these users (nothing in this part creates one); returns its id. */
    public synchronized int addGroup(String title, int... memberIds) {
        ServerGroup group = new ServerGroup();
        group.id = ++lastChatId;
        group.title = title;
        for (int id : memberIds) {
            group.members.add(id);
        }
        groups.add(group);
        return group.id;
    }

    /** The stand-in's moments service, for what only its own methods add (places, sensitive words). */
    public MomentService getMomentService() {
        return momentService;
    }

    /** The stand-in's own method: makes the two users each other's contacts. */
    public synchronized void addContacts(int userId, int otherUserId) {
        users.get(userId).contacts.add(otherUserId);
        users.get(otherUserId).contacts.add(userId);
    }

    /** The stand-in's own method: the user blocks the other one (no client request here blocks). */
    public synchronized void blockUser(int userId, int otherUserId) {
        users.get(userId).blocked.add(otherUserId);
    }

    /** The stand-in's own way to give a user a recently used bot app (no client request adds one); returns the bot's id. */
    public synchronized int addRecentBotApp(int userId, String botName, String link, boolean fullScreen, boolean themeLight) {
        ServerBotApp app = new ServerBotApp();
        app.botId = ++lastUserId;
        app.name = botName;
        app.link = link;
        app.fullScreen = fullScreen;
        app.themeLight = themeLight;
        users.get(userId).recentApps.add(0, app);
        return app.botId;
    }

    /** The stand-in's own way to give a user a username (no request of this part sets one); the user's sessions get the new user object. */
    public synchronized void setUsername(int userId, String username) {
        ServerUser user = users.get(userId);
        user.username = username;
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.users.add(toUser(user, user));
        push(userId, updates);
    }

    /** The stand-in's own setting: accounts younger than this many days get no invitation code (0, the default: none). */
    public synchronized void setInviteMinimumAge(int days) {
        inviteMinimumAgeDays = days;
    }

    /** The stand-in's own switch: the user's account may not be deleted (the real server's reasons are not known here). */
    public synchronized void setCancellationForbidden(int userId, boolean forbidden) {
        users.get(userId).cancellationForbidden = forbidden;
    }

    /**
     * Keeps the bytes as a document and returns it, as the cloud does for an uploaded file; a
     * picture gets a thumb size with its width and height, served from the same bytes.
     */
    public synchronized TLRPC.TL_document addDocument(byte[] data, String mimeType, String fileName) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = random.nextLong() & Long.MAX_VALUE;
        document.access_hash = random.nextLong();
        document.dc_id = 1;
        document.date = (int) (System.currentTimeMillis() / 1000);
        document.mime_type = mimeType;
        document.size = data.length;
        document.file_name = fileName;
        // Telegram gives documents a non-empty file reference that downloads must send back; here
        // it is empty, and upload.getFile never checks one.
        document.file_reference = new byte[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Telegram's thumbs are scaled-down copies; this single thumb has the full picture's
            // width, height and bytes.
            TLRPC.TL_photoSize size = new TLRPC.TL_photoSize();
            size.type = "x";
            size.w = options.outWidth;
            size.h = options.outHeight;
            size.size = data.length;
            size.location = new TLRPC.TL_fileLocation();
            size.location.dc_id = 1;
            size.location.volume_id = document.id;
            size.location.local_id = 1;
            document.thumbs.add(size);
        }
        files.put(document.id, data);
        return document;
    }

    /** Sends updates to every session signed in as the user. */
    synchronized void push(int userId, TLRPC.Updates updates) {
        for (Session session : sessions.values()) {
            Integer signedIn = authorizations.get(session.authKeyId);
            if (signedIn == null || signedIn != userId) {
                continue;
            }
            if (offline) {
                session.pendingUpdates.add(updates);
            } else {
                session.listener.onUpdates(updates);
            }
        }
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    TLRPC.User toUser(ServerUser user, ServerUser viewer) {
        TLRPC.TL_user result = new TLRPC.TL_user();
        result.id = user.id;
        result.access_hash = user.accessHash;
        result.first_name = user.firstName;
        result.last_name = user.lastName;
        result.username = user.username;
        result.self = user == viewer;
        result.contact = viewer.contacts.contains(user.id);
        result.mutual_contact = result.contact && user.contacts.contains(viewer.id);
        if (result.self || result.contact) {
            result.phone = user.phone;
        }
        return result;
    }

    private TLRPC.TL_userFull toUserFull(ServerUser user, ServerUser viewer) {
        TLRPC.TL_userFull userFull = new TLRPC.TL_userFull();
        userFull.user = toUser(user, viewer);
        userFull.blocked = viewer.blocked.contains(user.id);
        userFull.details = new TLRPC.TL_userInfoDetails();
        userFull.details.desc = new TLRPC.TL_dataJSON();
        userFull.details.desc.data = user.details != null ? user.details : "{}";
        return userFull;
    }

    private TLObject signUp(Session session, TLRPC.TL_auth_signUp req) throws ServerError {
        String phone = req.phone_number == null ? "" : req.phone_number.replaceAll("[^0-9]", "");
        if (phone.length() == 0) {
            throw new ServerError(400, "PHONE_NUMBER_INVALID");
        }
        // Telegram's sign-up only follows a code sent to the phone and fails for a number that is
        // already registered. Here neither is checked, and a known number simply signs that
        // account in.
        ServerUser user = usersByPhone.get(phone);
        if (user == null) {
            if (req.first_name == null || req.first_name.trim().length() == 0) {
                throw new ServerError(400, "FIRSTNAME_INVALID");
            }
            user = new ServerUser();
            user.id = ++lastUserId;
            user.accessHash = random.nextLong();
            user.phone = phone;
            user.firstName = req.first_name.trim();
            user.lastName = req.last_name;
            user.registerDate = (int) (System.currentTimeMillis() / 1000);
            do {
                StringBuilder code = new StringBuilder();
                for (int a = 0; a < 6; a++) {
                    code.append(INVITE_CODE_LETTERS.charAt(random.nextInt(INVITE_CODE_LETTERS.length())));
                }
                user.inviteCode = code.toString();
            } while (usersByInviteCode.containsKey(user.inviteCode));
            usersByInviteCode.put(user.inviteCode, user);
            users.put(user.id, user);
            usersByPhone.put(phone, user);
        }
        authorizations.put(session.authKeyId, user.id);
        TLRPC.TL_auth_authorization authorization = new TLRPC.TL_auth_authorization();
        authorization.user = toUser(user, user);
        return authorization;
    }

    private ServerUser findUser(ServerUser self, TLRPC.InputUser inputUser) throws ServerError {
        // Telegram also checks the access hash sent with the user; here only the id is looked up,
        // so any hash is accepted.
        ServerUser user = inputUser instanceof TLRPC.TL_inputUserSelf ? self : users.get(inputUser.user_id);
        if (user == null) {
            throw new ServerError(400, "USER_ID_INVALID");
        }
        return user;
    }

    private String peerKey(ServerUser self, TLRPC.InputPeer peer) throws ServerError {
        if (peer instanceof TLRPC.TL_inputPeerSelf) {
            return "user" + self.id;
        } else if (peer instanceof TLRPC.TL_inputPeerUser && users.containsKey(peer.user_id)) {
            return "user" + peer.user_id;
        }
        throw new ServerError(400, "PEER_ID_INVALID");
    }

    /** The peer's QR link: one per peer, made on first use and replaced on reset. */
    private TLObject qrCode(String peerKey, boolean reset) {
        String link = qrLinks.get(peerKey);
        if (link == null || reset) {
            link = "https://cloudchat.example/qr/" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            qrLinks.put(peerKey, link);
        }
        TLRPC.TL_account_qrcode qrcode = new TLRPC.TL_account_qrcode();
        qrcode.link = link;
        return qrcode;
    }

    private TLObject cancellation(ServerUser user) {
        TLRPC.TL_account_cancellation cancellation = new TLRPC.TL_account_cancellation();
        cancellation.cancelled = user.cancelled;
        cancellation.date = user.cancellationDate;
        return cancellation;
    }

    private static TLRPC.TL_updateContactRequest requestUpdate(ServerRequest request) {
        TLRPC.TL_updateContactRequest update = new TLRPC.TL_updateContactRequest();
        update.request = new TLRPC.TL_contactRequested();
        update.request.id = request.id;
        update.request.from_id = request.fromId;
        update.request.comment = request.comment;
        update.request.way = request.way;
        update.request.statu = request.state;
        return update;
    }

    private ServerRequest waitingRequest(int fromId, int toId) {
        for (ServerRequest request : requests) {
            if (request.fromId == fromId && request.toId == toId && request.state instanceof TLRPC.TL_contactReqWaiting) {
                return request;
            }
        }
        return null;
    }

    /**
     * A friend request: refused when the target blocked the sender; with check set and no request
     * from the target yet, it asks for the verification message (permissions); otherwise the request
     * is made, answered and pushed to the target.
     */
    private TLObject addContact(ServerUser self, TLRPC.TL_userscc_addContact req) throws ServerError {
        ServerUser target = findUser(self, req.id);
        if (target == self) {
            throw new ServerError(400, "CONTACT_ID_INVALID");
        }
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        if (target.blocked.contains(self.id) || req.check && waitingRequest(target.id, self.id) == null) {
            TLRPC.TL_updateContactRequestEmpty empty = new TLRPC.TL_updateContactRequestEmpty();
            empty.other_blocked = target.blocked.contains(self.id);
            empty.permissions = !empty.other_blocked;
            updates.updates.add(empty);
            return updates;
        }
        ServerRequest request = new ServerRequest();
        request.id = ++lastRequestId;
        request.fromId = self.id;
        request.toId = target.id;
        request.comment = req.comment;
        request.way = req.way != null ? req.way : new TLRPC.TL_contactApplyDefaultMethod();
        request.state = new TLRPC.TL_contactReqWaiting();
        requests.add(request);
        updates.updates.add(requestUpdate(request));
        updates.users.add(toUser(target, self));
        TLRPC.TL_updates pushed = new TLRPC.TL_updates();
        pushed.updates.add(requestUpdate(request));
        pushed.users.add(toUser(self, target));
        push(target.id, pushed);
        return updates;
    }

    /** Accepting makes both contacts (each learns it from a contact link update); rejecting marks the request so. */
    private TLObject acceptContact(ServerUser self, TLRPC.TL_userscc_acceptContact req) throws ServerError {
        ServerUser from = findUser(self, req.id);
        ServerRequest request = waitingRequest(from.id, self.id);
        if (request == null) {
            throw new ServerError(400, "REQUEST_NOT_FOUND");
        }
        request.state = req.accept;
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.updates.add(requestUpdate(request));
        if (req.accept instanceof TLRPC.TL_contactReqAccepted) {
            addContacts(self.id, from.id);
            TLRPC.TL_updateContactLink link = new TLRPC.TL_updateContactLink();
            link.user_id = from.id;
            link.contact = true;
            updates.updates.add(link);
            TLRPC.TL_updates pushed = new TLRPC.TL_updates();
            TLRPC.TL_updateContactLink pushedLink = new TLRPC.TL_updateContactLink();
            pushedLink.user_id = self.id;
            pushedLink.contact = true;
            pushed.updates.add(pushedLink);
            pushed.users.add(toUser(self, from));
            push(from.id, pushed);
        }
        updates.users.add(toUser(from, self));
        return updates;
    }

    private TLObject handle(Session session, ServerUser self, TLObject request) throws ServerError {
        if (request instanceof TLRPC.TL_auth_logOut) {
            authorizations.remove(session.authKeyId);
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_users_getFullUser) {
            return toUserFull(findUser(self, ((TLRPC.TL_users_getFullUser) request).id), self);
        } else if (request instanceof TLRPC.TL_userscc_addContact) {
            return addContact(self, (TLRPC.TL_userscc_addContact) request);
        } else if (request instanceof TLRPC.TL_userscc_acceptContact) {
            return acceptContact(self, (TLRPC.TL_userscc_acceptContact) request);
        } else if (request instanceof TLRPC.TL_contacts_unblock) {
            self.blocked.remove(findUser(self, ((TLRPC.TL_contacts_unblock) request).id).id);
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_userscc_clearRequestList) {
            ArrayList<Long> ids = ((TLRPC.TL_userscc_clearRequestList) request).ids;
            TLRPC.TL_updates updates = new TLRPC.TL_updates();
            for (Iterator<ServerRequest> iterator = requests.iterator(); iterator.hasNext(); ) {
                ServerRequest item = iterator.next();
                if (item.toId == self.id && (ids.isEmpty() || ids.contains(item.id))) {
                    iterator.remove();
                    // the client drops a request on its clear update, and its whole list on the requests a clear-all names
                    updates.updates.add(ids.isEmpty() ? requestUpdate(item) : new TLRPC.TL_updateContactRequestClear());
                }
            }
            return updates;
        } else if (request instanceof TLRPC.TL_userscc_resetUnreadCount) {
            TLRPC.TL_updates updates = new TLRPC.TL_updates();
            updates.updates.add(new TLRPC.TL_updateContactRequestUnreadCount());
            return updates;
        } else if (request instanceof TLRPC.TL_userscc_search) {
            TLRPC.TL_userscc_search req = (TLRPC.TL_userscc_search) request;
            TLRPC.Vector result = new TLRPC.Vector();
            for (ServerUser user : users.values()) {
                if (req.phone != null ? user.phone.equals(req.phone.replaceAll("[^0-9]", ""))
                        : user.username != null && user.username.equalsIgnoreCase(req.username)) {
                    result.objects.add(toUserFull(user, self));
                }
            }
            return result;
        } else if (request instanceof TLRPC.TL_auth_getSelfInviteCodeData) {
            int now = (int) (System.currentTimeMillis() / 1000);
            if (now - self.registerDate < inviteMinimumAgeDays * 86400) {
                throw new ServerError(400, "CREATE_TIME_TOO_SHORT_" + inviteMinimumAgeDays);
            }
            TLRPC.TL_auth_inviteCodeDataV2 data = new TLRPC.TL_auth_inviteCodeDataV2();
            data.code = self.inviteCode;
            data.link = "https://cloudchat.example/invite/" + self.inviteCode;
            data.data = new TLRPC.TL_dataJSON();
            data.data.data = String.format(Locale.US, "{\"left_times\":%d,\"disabled\":%b,\"register_date\":%d,\"time_too_short_days\":0}",
                    self.inviteUsesLeft, self.inviteDisabled, self.registerDate);
            return data;
        } else if (request instanceof TLRPC.TL_auth_getInviteUsers) {
            TLRPC.TL_auth_inviteUsers result = new TLRPC.TL_auth_inviteUsers();
            for (int id : self.invitedUsers) {
                TLRPC.TL_auth_inviteUserId inviter = new TLRPC.TL_auth_inviteUserId();
                inviter.userid = id;
                result.inviters.objects.add(inviter);
                result.users.objects.add(toUser(users.get(id), self));
            }
            result.count = self.invitedUsers.size();
            return result;
        } else if (request instanceof TLRPC.TL_auth_disableInviteCode) {
            TLRPC.TL_auth_disableInviteCode req = (TLRPC.TL_auth_disableInviteCode) request;
            if (!self.inviteCode.equals(req.code)) {
                throw new ServerError(400, "INVITE_CODE_INVALID");
            }
            self.inviteDisabled = (req.flags & 1) != 0;
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_auth_useInviteCode) {
            String code = ((TLRPC.TL_auth_useInviteCode) request).code;
            ServerUser owner = code == null ? null : usersByInviteCode.get(code.trim().toUpperCase(Locale.US));
            if (owner == null || owner == self) {
                throw new ServerError(400, "INVITE_CODE_INVALID");
            } else if (self.invitedBy != 0) {
                throw new ServerError(400, "INVITE_CODE_ALREADY_USED");
            } else if (owner.inviteDisabled) {
                throw new ServerError(400, "INVITE_CODE_DISABLED");
            } else if (owner.inviteUsesLeft <= 0) {
                throw new ServerError(400, "INVITE_CODE_EXPIRED");
            }
            self.invitedBy = owner.id;
            owner.invitedUsers.add(self.id);
            owner.inviteUsesLeft--;
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_contacts_getContacts) {
            // The request's hash is ignored: Telegram can answer contacts.contactsNotModified when
            // the hash matches, but here the full list always comes back.
            TLRPC.TL_contacts_contacts contacts = new TLRPC.TL_contacts_contacts();
            for (int id : self.contacts) {
                ServerUser user = users.get(id);
                TLRPC.TL_contact contact = new TLRPC.TL_contact();
                contact.user_id = id;
                contact.mutual = user.contacts.contains(self.id);
                contacts.contacts.add(contact);
                contacts.users.add(toUser(user, self));
            }
            return contacts;
        } else if (request instanceof TLRPC.TL_channels_getGroupsForDiscussion) {
            // Telegram lists only supergroups the user may link as a channel's discussion group,
            // with their access hashes. Here the list holds every group the user is a member of,
            // each with just an id and a title.
            TLRPC.TL_messages_chats chats = new TLRPC.TL_messages_chats();
            for (ServerGroup group : groups) {
                if (group.members.contains(self.id)) {
                    TLRPC.TL_channel chat = new TLRPC.TL_channel();
                    chat.id = group.id;
                    chat.title = group.title;
                    chats.chats.add(chat);
                }
            }
            return chats;
        } else if (request instanceof TLRPC.TL_account_getQrCode) {
            return qrCode(peerKey(self, ((TLRPC.TL_account_getQrCode) request).peer), false);
        } else if (request instanceof TLRPC.TL_account_resetQrCode) {
            String key = peerKey(self, ((TLRPC.TL_account_resetQrCode) request).peer);
            if (!key.equals("user" + self.id)) {
                throw new ServerError(400, "PEER_ID_INVALID");
            }
            return qrCode(key, true);
        } else if (request instanceof TLRPC.TL_account_resolveQrCode) {
            String link = ((TLRPC.TL_account_resolveQrCode) request).link;
            for (HashMap.Entry<String, String> entry : qrLinks.entrySet()) {
                if (entry.getValue().equals(link)) {
                    return toUser(users.get(Integer.parseInt(entry.getKey().substring(4))), self);
                }
            }
            throw new ServerError(400, "QR_CODE_INVALID");
        } else if (request instanceof TLRPC.CC_apps_getRecentApps) {
            TLRPC.CC_apps_recentApps recentApps = new TLRPC.CC_apps_recentApps();
            for (ServerBotApp app : self.recentApps) {
                TLRPC.BotAppDetails details = new TLRPC.BotAppDetails();
                details.bot_id = app.botId;
                details.first_name = app.name;
                details.photo = new TLRPC.TL_userProfilePhotoEmpty();
                details.link = app.link;
                details.is_full_screen = app.fullScreen;
                details.is_theme_light = app.themeLight;
                recentApps.apps.add(details);
                recentApps.hash = (recentApps.hash * 20261 + app.botId) & 0x7fffffff;
            }
            return recentApps;
        } else if (request instanceof TLRPC.TL_account_getCancelation) {
            return cancellation(self);
        } else if (request instanceof TLRPC.TL_account_cancelAccount) {
            if (self.cancellationForbidden) {
                throw new ServerError(400, "CANCELLATION_FORBIDDEN");
            }
            if (!self.cancelled) {
                // the deadline: the end (UTC) of the CANCELLATION_DAYS-th day ahead
                int now = (int) (System.currentTimeMillis() / 1000);
                self.cancelled = true;
                self.cancellationDate = (now / 86400 + CANCELLATION_DAYS + 1) * 86400;
            }
            return cancellation(self);
        } else if (request instanceof TLRPC.TL_account_revokeCancelation) {
            self.cancelled = false;
            self.cancellationDate = 0;
            return cancellation(self);
        } else if (request instanceof TLRPC.TL_account_updateProfile) {
            TLRPC.TL_userInfoDetails details = ((TLRPC.TL_account_updateProfile) request).details;
            if (details != null && details.desc != null) {
                self.details = details.desc.data;
            }
            return toUser(self, self);
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            TLRPC.TL_upload_getFile req = (TLRPC.TL_upload_getFile) request;
            byte[] data = files.get(req.location instanceof TLRPC.TL_inputDocumentFileLocation ? req.location.id : req.location.volume_id);
            // Telegram requires offset and limit to be multiples of a fixed block size and caps
            // the chunk length. Here any offset up to the file's length is served, and the slice
            // is simply cut at the end of the file.
            if (data == null || req.offset < 0 || req.offset > data.length) {
                throw new ServerError(400, "FILE_ID_INVALID");
            }
            TLRPC.TL_upload_file file = new TLRPC.TL_upload_file();
            file.bytes = Arrays.copyOfRange(data, req.offset, Math.min(data.length, req.offset + req.limit));
            return file;
        } else if (request instanceof TLRPC.TL_upload_saveFilePart) {
            TLRPC.TL_upload_saveFilePart req = (TLRPC.TL_upload_saveFilePart) request;
            // Telegram caps the size of each uploaded part. Here parts of any size are kept, keyed
            // by account and file id, until the upload that uses them removes them.
            if (req.file_part < 0 || req.bytes == null) {
                throw new ServerError(400, "FILE_PART_INVALID");
            }
            fileParts.computeIfAbsent(self.id + "_" + req.file_id, k -> new HashMap<>()).put(req.file_part, req.bytes);
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_moment_uploadMedia) {
            // the parts of the uploaded file become a document, as the cloud keeps a file sent with a message
            TLRPC.InputMedia media = ((TLRPC.TL_moment_uploadMedia) request).media;
            HashMap<Integer, byte[]> parts = media == null || media.file == null ? null : fileParts.remove(self.id + "_" + media.file.id);
            if (parts == null || parts.size() != media.file.parts) {
                throw new ServerError(400, "FILE_PARTS_INVALID");
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int part = 0; part < media.file.parts; part++) {
                if (!parts.containsKey(part)) {
                    throw new ServerError(400, "FILE_PARTS_INVALID");
                }
                data.write(parts.get(part), 0, parts.get(part).length);
            }
            TLRPC.TL_messageMediaDocument messageMedia = new TLRPC.TL_messageMediaDocument();
            messageMedia.document = addDocument(data.toByteArray(), media.mime_type, media.file.name);
            messageMedia.document.attributes.addAll(media.attributes);
            return messageMedia;
        } else if (request instanceof TLRPC.TL_moment_request) {
            TLRPC.TL_moment_momentRequestData method = (TLRPC.TL_moment_momentRequestData) ((TLRPC.TL_moment_request) request).method;
            MomentService.Result result;
            try {
                result = momentService.handle(self.id, method.parse_way, method.momentData.data.data);
            } catch (MomentService.MomentException e) {
                throw new ServerError(400, e.getMessage());
            }
            TLRPC.TL_moment_updateMomentData update = new TLRPC.TL_moment_updateMomentData();
            update.momentData = new TLRPC.TL_moment_MomentData();
            update.momentData.user_id = self.id;
            update.momentData.data = new TLRPC.TL_dataJSON();
            update.momentData.data.data = result.json;
            TLRPC.TL_updates updates = new TLRPC.TL_updates();
            updates.updates.add(update);
            for (int id : result.userIds) {
                if (users.containsKey(id)) {
                    updates.users.add(toUser(users.get(id), self));
                }
            }
            return updates;
        }
        throw new ServerError(400, "METHOD_NOT_FOUND");
    }
}
