// Compile-time stand-in for the hidden platform interface com.android.internal.telephony.ITelephony: Android
// 15's interface no longer has these three methods, which the app calls. The pom deletes this class after
// compiling, so at run time the platform's own interface is the one loaded.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();

    void answerRingingCall();

    void silenceRinger();
}
