/*
 * Declares the wire types as nested static classes of one holder class. Where a type has several
 * forms, the abstract base's TLdeserialize takes a constructor number the caller has already read
 * from the stream. It builds the matching subclass and lets that subclass's readParams read the
 * body; an unknown number throws when exception is true and yields null otherwise. Each concrete
 * serializeToStream writes its constructor first, then its fields in exactly the order its
 * readParams reads them. Child objects are nested with their own constructors, and lists go
 * through writeVector and readVectorSize. Many classes only hold fields and keep TLObject's empty
 * read and write methods.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/** The TL types of the CloudChat API: Telegram's core ones this part uses and the fork's own. */
@SuppressWarnings("unchecked")
public class TLRPC {

    /**
     * Holds a code and a text only; like the other field-only classes here it inherits TLObject's
     * empty readParams and serializeToStream.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class Vector extends TLObject {
        /**
         * Elements are kept as plain Object, so the code that fills or reads the list decides
         * their types; Vector has no wire methods of its own.
         */
        public ArrayList<Object> objects = new ArrayList<>();
    }

    /**
     * The two boolean classes carry no fields: which of the two classes an object is gives its
     * value.
     */
    public static class TL_boolTrue extends TLObject {
    }

    public static class TL_boolFalse extends TLObject {
    }

    public static class TL_dataJSON extends TLObject {
        /**
         * Holds a JSON document as a string; the classes below embed it wherever they carry JSON.
         */
        public String data;
    }

    public static abstract class FileLocation extends TLObject {
        /**
         * Every FileLocation form shares these four fields, and TL_fileLocation is the only form
         * here that fills them.
         */
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;

        /**
         * The caller reads the constructor int and passes it in; this picks the subclass by
         * comparing it, then reads the body. Only TL_fileLocation is known, so any other number
         * throws when exception is true, or returns null without reading further when it is false.
         */
        public static FileLocation TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            FileLocation result = null;
            if (constructor == TL_fileLocation.constructor) {
                result = new TL_fileLocation();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in FileLocation", constructor));
            }
            if (result != null) {
                // readParams starts right where the constructor number ended, so nothing may read
                // from the stream between the two steps.
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_fileLocation extends FileLocation {
        /**
         * Compared with the number passed to TLdeserialize and written ahead of the body; as a
         * static field it holds one value for all instances.
         */
        public static int constructor = 0x53d69076;

        /**
         * Reads 32-, 64-, 32- and 64-bit fields in the same order serializeToStream writes them;
         * changing only one of the two orders would misread every location.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            dc_id = stream.readInt32(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            // The constructor goes first so a reader can pick this class before reading the 24
            // body bytes (4 + 8 + 4 + 8).
            stream.writeInt32(constructor);
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
        }
    }

    public static abstract class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;

        /**
         * Two forms are known, the full photo and the empty one; any other number throws or gives
         * null as exception asks.
         */
        public static UserProfilePhoto TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            UserProfilePhoto result = null;
            if (constructor == TL_userProfilePhoto.constructor) {
                result = new TL_userProfilePhoto();
            } else if (constructor == TL_userProfilePhotoEmpty.constructor) {
                result = new TL_userProfilePhotoEmpty();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in UserProfilePhoto", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    /**
     * Has no body on the wire: it keeps TLObject's empty readParams, so after reading photo_id is
     * 0 and both locations stay null.
     */
    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
        public static int constructor = 0x4f11bae1;

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
        public static int constructor = 0xecd75d8c;

        /**
         * Each location's constructor number is read as the call's argument, before FileLocation
         * dispatches, so the stream holds photo_id, then the small location's constructor and
         * body, then the big one's.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            photo_id = stream.readInt64(exception);
            photo_small = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            photo_big = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(photo_id);
            // Both locations must be set before writing; a null one throws NullPointerException,
            // because unlike TL_user's fields nothing here is gated by a flag.
            photo_small.serializeToStream(stream);
            photo_big.serializeToStream(stream);
        }
    }

    public static abstract class User extends TLObject {
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public long access_hash;
        public String phone;
        public UserProfilePhoto photo;
        /**
         * TL_user decodes the booleans below from bits of flags when reading and rebuilds flags
         * from them when writing; TL_userEmpty uses only id.
         */
        public int flags;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean verified;
        public String restriction_reason;
        public UserStatus status;

        /**
         * Picks TL_user or TL_userEmpty from the constructor the caller read; the result is null
         * only when the number is unknown and exception is false.
         */
        public static User TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            User result = null;
            if (constructor == TL_user.constructor) {
                result = new TL_user();
            } else if (constructor == TL_userEmpty.constructor) {
                result = new TL_userEmpty();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in User", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_userEmpty extends User {
        public static int constructor = 0x200250ba;

        /**
         * The empty form carries nothing but id, so every other field keeps its default: null
         * strings and photo, zero access_hash, false booleans.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            id = stream.readInt32(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(id);
        }
    }

    public static class TL_user extends User {
        public static int constructor = 0x2e13f4c3;

        /**
         * The flags word comes first and decides the rest: bits 1024 to 131072 set booleans that
         * have no data of their own, while bits 1, 2, 4, 8, 16, 32 and 262144 each mean one
         * optional field follows id, in that order. With flags = 2 | 8 = 10 only id, first_name
         * and username are read; access_hash stays 0, and last_name, phone, photo and
         * restriction_reason stay null.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            self = (flags & 1024) != 0;
            contact = (flags & 2048) != 0;
            mutual_contact = (flags & 4096) != 0;
            deleted = (flags & 8192) != 0;
            bot = (flags & 16384) != 0;
            // Bits 32768 and 65536 are not looked at here, so they stay in flags but set no field.
            verified = (flags & 131072) != 0;
            id = stream.readInt32(exception);
            // Optional fields are read only when their bit is set and always in this order,
            // because the stream holds no tags between them.
            if ((flags & 1) != 0) {
                access_hash = stream.readInt64(exception);
            }
            if ((flags & 2) != 0) {
                first_name = stream.readString(exception);
            }
            if ((flags & 4) != 0) {
                last_name = stream.readString(exception);
            }
            if ((flags & 8) != 0) {
                username = stream.readString(exception);
            }
            if ((flags & 16) != 0) {
                phone = stream.readString(exception);
            }
            if ((flags & 32) != 0) {
                // The photo is framed with its own constructor number, read as the argument before
                // UserProfilePhoto dispatches between the full and empty forms.
                photo = UserProfilePhoto.TLdeserialize(stream, stream.readInt32(exception), exception);
            }
            // Bit 262144 gates the last field of the body, which comes after the photo.
            if ((flags & 262144) != 0) {
                restriction_reason = stream.readString(exception);
            }
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            // flags is rebuilt from the fields before it is written, so each bit matches what
            // follows; bits not handled here, such as 32768, keep whatever value flags already
            // had. The flags field itself is changed as a side effect of writing.
            flags = self ? (flags | 1024) : (flags &~ 1024);
            flags = contact ? (flags | 2048) : (flags &~ 2048);
            flags = mutual_contact ? (flags | 4096) : (flags &~ 4096);
            flags = deleted ? (flags | 8192) : (flags &~ 8192);
            flags = bot ? (flags | 16384) : (flags &~ 16384);
            flags = verified ? (flags | 131072) : (flags &~ 131072);
            // An access_hash of 0 counts as absent: it clears bit 1 and the hash is not written,
            // so a reader sees 0 either way.
            flags = access_hash != 0 ? (flags | 1) : (flags &~ 1);
            // A string only has to be non-null to be sent: an empty first_name still sets bit 2
            // and is written.
            flags = first_name != null ? (flags | 2) : (flags &~ 2);
            flags = last_name != null ? (flags | 4) : (flags &~ 4);
            flags = username != null ? (flags | 8) : (flags &~ 8);
            flags = phone != null ? (flags | 16) : (flags &~ 16);
            flags = photo != null ? (flags | 32) : (flags &~ 32);
            flags = restriction_reason != null ? (flags | 262144) : (flags &~ 262144);
            // Written after the constructor and before id, the same place readParams expects it.
            stream.writeInt32(flags);
            stream.writeInt32(id);
            if ((flags & 1) != 0) {
                stream.writeInt64(access_hash);
            }
            if ((flags & 2) != 0) {
                stream.writeString(first_name);
            }
            if ((flags & 4) != 0) {
                stream.writeString(last_name);
            }
            if ((flags & 8) != 0) {
                stream.writeString(username);
            }
            if ((flags & 16) != 0) {
                stream.writeString(phone);
            }
            if ((flags & 32) != 0) {
                // The photo writes its own constructor, which lets the reader choose between the
                // full and the empty form.
                photo.serializeToStream(stream);
            }
            if ((flags & 262144) != 0) {
                stream.writeString(restriction_reason);
            }
        }
    }

    public static abstract class UserFull extends TLObject {
        public int flags;
        public User user;
        public String about;
        /**
         * Holds JSON profile data wrapped in TL_dataJSON; UserFull and its subclass only hold
         * fields and have no wire methods here.
         */
        public TL_userInfoDetails details;
        public boolean blocked;
        public BotAppDetails bot_app;
    }

    public static class TL_userFull extends UserFull {
    }

    public static class TL_userInfoDetails extends TLObject {
        public TL_dataJSON desc;
    }

    /**
     * The InputUser and InputPeer forms differ only by class: none of the subclasses adds fields
     * or wire methods, so the class chosen is what tells them apart.
     */
    public static abstract class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_inputUserSelf extends InputUser {
    }

    public static class TL_inputUserEmpty extends InputUser {
    }

    public static class TL_inputUser extends InputUser {
    }

    public static abstract class InputPeer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputPeerSelf extends InputPeer {
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static abstract class Update extends TLObject {
    }

    public static abstract class Updates extends TLObject {
        /**
         * Both lists start empty rather than null, so code can add to them or loop over them
         * straight away.
         */
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int date;
    }

    public static class TL_updates extends Updates {
    }

    public static class TL_contact extends TLObject {
        public int user_id;
        public boolean mutual;
    }

    public static class TL_contacts_contacts extends TLObject {
        /**
         * Contacts and the User objects are carried in two separate lists, each starting empty.
         */
        public ArrayList<TL_contact> contacts = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contacts_getContacts extends TLObject {
        public int hash;
    }

    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    public static class TL_auth_authorization extends TLObject {
        public User user;
    }

    /** Signs the phone in on this connection; the cloud creates the user when the phone is new (no code step here). */
    public static class TL_auth_signUp extends TLObject {
        public String phone_number;
        public String first_name;
        public String last_name;
    }

    public static class TL_auth_logOut extends TLObject {
    }

    public static class TL_moment_request extends TLObject {
        public int flags;
        public long random_id;
        /**
         * Carries the payload; the only method form here is TL_moment_momentRequestData, which
         * wraps a TL_moment_MomentData.
         */
        public TL_moment_MomentMethod method;
    }

    public static abstract class TL_moment_MomentMethod extends TLObject {
    }

    public static class TL_moment_momentRequestData extends TL_moment_MomentMethod {
        public int parse_way;
        public TL_moment_MomentData momentData;
    }

    /**
     * Pairs a user id with JSON data; the same class is used inside requests and in the update
     * TL_moment_updateMomentData.
     */
    public static class TL_moment_MomentData extends TLObject {
        public int user_id;
        public TL_dataJSON data;
    }

    public static class TL_moment_updateMomentData extends Update {
        public TL_moment_MomentData momentData;
    }

    public static class TL_moment_momentMedia extends TLObject {
    }

    /**
     * Writes a list in vector framing: the vector constructor number, the element count, then each
     * element through its own serializeToStream, which puts that element's constructor first. An
     * empty list is just the two ints; for two thumbs it is the number, 2, then two full
     * TL_photoSize records. The list must be non-null and hold no null elements, since each
     * element is called directly.
     */
    private static <T extends TLObject> void writeVector(AbstractSerializedData stream, ArrayList<T> objects) {
        stream.writeInt32(0x1cb5c415);
        stream.writeInt32(objects.size());
        for (T object : objects) {
            object.serializeToStream(stream);
        }
    }

    /**
     * Reads the header writeVector writes and returns the count. On a wrong constructor it throws
     * when exception is true, or returns 0 so the caller's loop reads no elements. The count is
     * not range-checked; a negative one also makes a loop such as TL_document's run zero times.
     */
    private static int readVectorSize(AbstractSerializedData stream, boolean exception) {
        int magic = stream.readInt32(exception);
        if (magic != 0x1cb5c415) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
            }
            return 0;
        }
        return stream.readInt32(exception);
    }

    public static abstract class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;

        /**
         * Only TL_photoSize is known; any other number throws or gives null as exception asks.
         */
        public static PhotoSize TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            PhotoSize result = null;
            if (constructor == TL_photoSize.constructor) {
                result = new TL_photoSize();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PhotoSize", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_photoSize extends PhotoSize {
        public static int constructor = 0x77bfb61b;

        /**
         * Reads type, then the location with its own constructor, then width, height and size;
         * serializeToStream keeps the same order and needs a non-null location.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            type = stream.readString(exception);
            location = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
            size = stream.readInt32(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeString(type);
            location.serializeToStream(stream);
            stream.writeInt32(w);
            stream.writeInt32(h);
            stream.writeInt32(size);
        }
    }

    /**
     * The forms share these fields but each reads only its own: w and h for the image-size form,
     * duration, w and h for the video form, file_name for the file-name form; the rest keep their
     * defaults.
     */
    public static abstract class DocumentAttribute extends TLObject {
        public int w;
        public int h;
        public int duration;
        public String file_name;

        /**
         * Three forms are known; the caller-read constructor picks one, and any other number
         * throws or gives null as exception asks.
         */
        public static DocumentAttribute TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            DocumentAttribute result = null;
            if (constructor == TL_documentAttributeImageSize.constructor) {
                result = new TL_documentAttributeImageSize();
            } else if (constructor == TL_documentAttributeVideo.constructor) {
                result = new TL_documentAttributeVideo();
            } else if (constructor == TL_documentAttributeFilename.constructor) {
                result = new TL_documentAttributeFilename();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in DocumentAttribute", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_documentAttributeImageSize extends DocumentAttribute {
        public static int constructor = 0x6c37c15c;

        public void readParams(AbstractSerializedData stream, boolean exception) {
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(w);
            stream.writeInt32(h);
        }
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
        public static int constructor = 0x0ef02ce6;
        /**
         * These two flags are neither read nor written, so they hold in-memory values only and a
         * freshly read object always has them false.
         */
        public boolean round_message;
        public boolean supports_streaming;

        /**
         * duration comes first on the wire, before w and h, unlike the image-size form, which
         * starts with w.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            duration = stream.readInt32(exception);
            w = stream.readInt32(exception);
            h = stream.readInt32(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt32(duration);
            stream.writeInt32(w);
            stream.writeInt32(h);
        }
    }

    public static class TL_documentAttributeFilename extends DocumentAttribute {
        public static int constructor = 0x15590068;

        public void readParams(AbstractSerializedData stream, boolean exception) {
            file_name = stream.readString(exception);
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeString(file_name);
        }
    }

    public static abstract class Document extends TLObject {
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public String mime_type;
        public int size;
        public int dc_id;
        public String file_name;
        /**
         * Both lists start empty and readParams appends to them, so reading into an object that
         * already holds items adds to what is there.
         */
        public ArrayList<PhotoSize> thumbs = new ArrayList<>();
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();

        public static Document TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            Document result = null;
            if (constructor == TL_document.constructor) {
                result = new TL_document();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in Document", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_document extends Document {
        public static int constructor = 0x9ba29cc1;

        /**
         * Fixed fields come first, then two vectors, thumbs and attributes, each framed as
         * readVectorSize expects; the order must match serializeToStream field by field.
         */
        public void readParams(AbstractSerializedData stream, boolean exception) {
            id = stream.readInt64(exception);
            access_hash = stream.readInt64(exception);
            file_reference = stream.readByteArray(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
            dc_id = stream.readInt32(exception);
            file_name = stream.readString(exception);
            int count = readVectorSize(stream, exception);
            for (int a = 0; a < count; a++) {
                PhotoSize object = PhotoSize.TLdeserialize(stream, stream.readInt32(exception), exception);
                // A null element means an unknown constructor read with exception false; reading
                // stops there, leaving the remaining thumbs and all attributes unread.
                if (object == null) {
                    return;
                }
                thumbs.add(object);
            }
            // The attributes vector begins right after the last thumb, so its header is only found
            // when every thumb was read in full.
            count = readVectorSize(stream, exception);
            for (int a = 0; a < count; a++) {
                DocumentAttribute object = DocumentAttribute.TLdeserialize(stream, stream.readInt32(exception), exception);
                if (object == null) {
                    return;
                }
                attributes.add(object);
            }
        }

        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            // A missing file_reference goes out as an empty byte array, so null is never passed to
            // writeByteArray.
            stream.writeByteArray(file_reference == null ? new byte[0] : file_reference);
            stream.writeInt32(date);
            stream.writeString(mime_type);
            stream.writeInt32(size);
            stream.writeInt32(dc_id);
            stream.writeString(file_name);
            // Each list goes out in vector framing with its elements' own constructors, the shape
            // readVectorSize and the TLdeserialize loops read back.
            writeVector(stream, thumbs);
            writeVector(stream, attributes);
        }
    }

    public static abstract class UserStatus extends TLObject {
        public int expires;
    }

    public static class TL_chatAdminRights extends TLObject {
        public boolean invite_users;
    }

    public static abstract class ChatPhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static abstract class Chat extends TLObject {
        public int id;
        public String title;
        public ChatPhoto photo;
        public boolean creator;
        public TL_chatAdminRights admin_rights;
    }

    /** A supergroup or a channel. */
    public static class TL_channel extends Chat {
    }

    /** The groups the user is in that a channel (or the user's circle) can link for discussion. */
    public static class TL_channels_getGroupsForDiscussion extends TLObject {
    }

    public static class TL_messages_chats extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** The QR link of a peer (self, a user, a group or a channel). */
    public static class TL_account_getQrCode extends TLObject {
        public InputPeer peer;
    }

    /** Replaces the peer's QR link with a new one; the old one stops working. */
    public static class TL_account_resetQrCode extends TLObject {
        public InputPeer peer;
    }

    public static class TL_account_qrcode extends TLObject {
        public String link;
    }

    /** The user whose current QR link this is; a link replaced by a reset is no longer known. */
    public static class TL_account_resolveQrCode extends TLObject {
        public String link;
    }

    /** A bot's web app: the bot, its link and how the app wants to be shown. */
    public static class BotAppDetails extends TLObject {
        public int bot_id;
        public String first_name;
        public UserProfilePhoto photo;
        public String link;
        public boolean is_full_screen;
        public boolean is_theme_light;
    }

    public static class CC_apps_getRecentApps extends TLObject {
        public int hash;
    }

    public static class CC_apps_recentApps extends TLObject {
        public int hash;
        public ArrayList<BotAppDetails> apps = new ArrayList<>();
    }

    public static class TL_account_getCancelation extends TLObject {
    }

    /** Asks for the account to be deleted once the grace period ends. */
    public static class TL_account_cancelAccount extends TLObject {
    }

    public static class TL_account_revokeCancelation extends TLObject {
    }

    /** The account's cancellation: whether it is asked for, and the deadline (unix time). */
    public static class TL_account_cancellation extends TLObject {
        public boolean cancelled;
        public int date;
    }

    /** Stores the user's profile details (a JSON document: region, ...). */
    public static class TL_account_updateProfile extends TLObject {
        public TL_userInfoDetails details;
    }

    /**
     * The three request states carry no fields: which class is used is the state itself.
     */
    public static abstract class ContactReqState extends TLObject {
    }

    public static class TL_contactReqWaiting extends ContactReqState {
    }

    public static class TL_contactReqAccepted extends ContactReqState {
    }

    public static class TL_contactReqRejected extends ContactReqState {
    }

    /** How the sender of a friend request found the user. */
    public static abstract class ContactApplyMethod extends TLObject {
    }

    public static class TL_contactApplyDefaultMethod extends ContactApplyMethod {
    }

    /** Found in the Discover notifications. */
    public static class TL_contactApplyDiscoveyNotifyMethod extends ContactApplyMethod {
    }

    /** A friend request: its sender, the verification message, the way and its state. */
    public static class TL_contactRequested extends TLObject {
        public long id;
        public int from_id;
        public String comment;
        public ContactApplyMethod way;
        /**
         * Holds the request's ContactReqState, one of the waiting, accepted and rejected classes.
         */
        public ContactReqState statu;
    }

    /** Asks the user to become a contact; with check set the cloud first says whether a verification message is needed. */
    public static class TL_userscc_addContact extends TLObject {
        public boolean check;
        public InputUser id;
        public String comment;
        public ContactApplyMethod way;
    }

    /** Accepts or rejects the user's friend request. */
    public static class TL_userscc_acceptContact extends TLObject {
        public InputUser id;
        /**
         * Carries the answer as a ContactReqState class.
         */
        public ContactReqState accept;
    }

    /** A friend request made or changed. */
    public static class TL_updateContactRequest extends Update {
        public TL_contactRequested request;
    }

    /** Clears received friend requests: the ones in ids, or all when ids is empty. */
    public static class TL_userscc_clearRequestList extends TLObject {
        /**
         * Starts empty, so leaving it untouched selects the clear-all case.
         */
        public ArrayList<Long> ids = new ArrayList<>();
    }

    /** A received friend request was cleared. */
    public static class TL_updateContactRequestClear extends Update {
    }

    /** Marks the received friend requests read. */
    public static class TL_userscc_resetUnreadCount extends TLObject {
    }

    /** The number of unread friend requests, after a reset. */
    public static class TL_updateContactRequestUnreadCount extends Update {
        public int count;
    }

    /** No request made: the user blocked the sender, or a verification message is needed first. */
    public static class TL_updateContactRequestEmpty extends Update {
        public boolean other_blocked;
        public boolean permissions;
    }

    /** The user became (or stopped being) a contact of the account. */
    public static class TL_updateContactLink extends Update {
        public int user_id;
        public boolean contact;
    }

    /** A new Discover notification (a like, comment, reply or follow) for the account. */
    public static class TL_moment_updateNotify extends Update {
    }

    public static class TL_contacts_unblock extends TLObject {
        public InputUser id;
    }

    public static abstract class EncryptedChat extends TLObject {
    }

    /**
     * Both forms below share these five fields and add nothing of their own.
     */
    public static abstract class InputFileLocation extends TLObject {
        public long id;
        public long access_hash;
        public long volume_id;
        public int local_id;
        public long secret;
    }

    public static class TL_inputFileLocation extends InputFileLocation {
    }

    public static class TL_inputDocumentFileLocation extends InputFileLocation {
    }

    public static class TL_upload_getFile extends TLObject {
        /**
         * offset and limit select the piece of the file at location.
         */
        public InputFileLocation location;
        public int offset;
        public int limit;
    }

    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    /** One part of a file being uploaded; the parts of a file_id are numbered from 0. */
    public static class TL_upload_saveFilePart extends TLObject {
        public long file_id;
        public int file_part;
        public byte[] bytes;
    }

    /** A file uploaded in parts: its id, the number of parts and its name. */
    public static abstract class InputFile extends TLObject {
        public long id;
        public int parts;
        public String name;
    }

    public static class TL_inputFile extends InputFile {
    }

    public static abstract class InputEncryptedFile extends TLObject {
    }

    public static abstract class InputMedia extends TLObject {
        /**
         * file is the uploaded InputFile; attributes starts empty and takes the DocumentAttribute
         * forms, the same list type a Document carries.
         */
        public InputFile file;
        public String mime_type;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
    }

    public static class TL_inputMediaUploadedDocument extends InputMedia {
    }

    public static abstract class MessageMedia extends TLObject {
        public Document document;
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    /** Turns an uploaded file into a document for a moment (answered with a MessageMedia). */
    public static class TL_moment_uploadMedia extends TLObject {
        public InputPeer peer;
        public InputMedia media;
    }

    /** Finds users by phone (with its calling code) or by username; the answer is a Vector of TL_userFull. */
    public static class TL_userscc_search extends TLObject {
        public String phone;
        public String username;
    }

    /** One's invitation code and the link that carries it. */
    public static abstract class InviteCode extends TLObject {
        public String code;
        public String link;
    }

    /** The first form: data is the JSON {"left_times"}. */
    public static class TL_auth_inviteCodeData extends InviteCode {
        public TL_dataJSON data;
    }

    /** data is the JSON {"left_times", "disabled", "register_date", "time_too_short_days"}. */
    public static class TL_auth_inviteCodeDataV2 extends InviteCode {
        public TL_dataJSON data;
    }

    public static class TL_auth_getSelfInviteCodeData extends TLObject {
    }

    /** The users who registered with one's code. */
    public static class TL_auth_getInviteUsers extends TLObject {
    }

    /** inviters holds a TL_auth_inviteUserId for each invited user, users the users themselves. */
    public static class TL_auth_inviteUsers extends TLObject {
        /**
         * Both are Vector holders created empty, so their object lists can be filled or read
         * without a null check; count is a separate int, not derived from either list.
         */
        public Vector inviters = new Vector();
        public Vector users = new Vector();
        public int count;
    }

    public static class TL_auth_inviteUserId extends TLObject {
        public int userid;
    }

    /** flags 1 disables the code, 0 enables it again. */
    public static class TL_auth_disableInviteCode extends TLObject {
        public int flags;
        public String code;
    }

    /** Records the account as invited by the code's owner ("Fill in invitation code"). */
    public static class TL_auth_useInviteCode extends TLObject {
        public String code;
    }
}
