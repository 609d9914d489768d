/*
 * Lets share cells call back into whichever activity hosts them, with one method per channel.
 */
package com.evnoza.staystrong.util;

public interface ShareActivity {

    void shareOnTwitter();

    void shareOnFacebook();
}
