/*
 * A telephony state listener created for the Game, with the base class's default callbacks.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.telephony.PhoneStateListener;

public class GamePhoneStateListener extends PhoneStateListener {
    public GamePhoneStateListener(Game game) {
    }
}
