/*
 * Copies each call-state change into the static Game.resumeState, which the game consults when it
 * resumes; the constructor keeps nothing.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.telephony.PhoneStateListener;

/**
 * Keeps the call state (idle 0, ringing 1, off hook 2) in Game.resumeState.
 */
public class GamePhoneStateListener extends PhoneStateListener {

    public GamePhoneStateListener(Game game) {
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Game.resumeState = state;
    }
}
