package org.telegram.messenger;

/** A chat message of the larger program; here only a type the photo viewer's provider names. */
public class MessageObject {
}
