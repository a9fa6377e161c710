/*
 * A URLSpanNoUnderline for mentions; only the url reaches the superclass.
 */
package org.telegram.ui.Components;

public class URLSpanUserMention extends URLSpanNoUnderline {

    public URLSpanUserMention(String url, int type) {
        super(url);
    }
}
