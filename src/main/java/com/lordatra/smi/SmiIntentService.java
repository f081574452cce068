/*
 * An IntentService whose lifecycle overrides defer to the base IntentService and otherwise only
 * advance two shared static counters, sequence and state, each kept in 0..127 by the % 128 step.
 * The class initializer fills the decoding key and table before any decodeString call, and the
 * constructor relies on that for the worker thread name. onHandleIntent does nothing with the
 * delivered intent beyond advancing the counters.
 */
package com.lordatra.smi;

import android.app.IntentService;
import android.content.Intent;

public class SmiIntentService extends IntentService {
    // Rolling counters that drive the opaque branch predicates below.
    private static int sequence = 1;
    private static int state;
    private static long xorKey;
    private static char[] charTable;

    static {
        // This must run first, because decodeString reads xorKey and charTable, so both need
        // values before the next line builds its string.
        initTables();

        new StringBuilder().append(decodeString(5, 187, '\u565c').intern())
                .append(SmiIntentService.class.getSimpleName()).toString();

        // With sequence at its initial 1, tmp is 20, so state becomes 20 and the branch below is
        // not taken.
        int tmp = sequence + 19;
        state = tmp % 128;
        if ((tmp % 2 == 0 ? 62 : 19) != 62) {
            int x = 17 / 0;
        }
    }

    public SmiIntentService() {
        // IntentService uses this name for its worker thread, and the class initializer has
        // already set the table it is decoded from.
        super(decodeString(16, 0, '\uea48').intern());
    }

    static void initTables() {
        xorKey = -6125029665451950141L;
        // Each decodeString call reads charTable[offset] through charTable[offset + length - 1],
        // so offset + length must stay within these 192 entries.
        charTable = new char[192];
    }

    @Override
    public void onCreate() {
        int tmp = state + 43;
        sequence = tmp % 128;
        boolean bool = tmp % 2 == 0;

        super.onCreate();
        if (bool) {
            ((SmiIntentService) null).baseHashCode();
        }

        tmp = state + 23;
        sequence = tmp % 128;
        if ((tmp % 2 == 0 ? 99 : 37) != 37) {
            ((SmiIntentService) null).baseHashCode();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int tmp = state + 89;
        sequence = tmp % 128;
        boolean bool = tmp % 2 == 0;
        if (bool) {
            int x = 93 / 0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int tmp = sequence + 39;
        state = tmp % 128;
        // The base IntentService queues the intent for onHandleIntent on its worker thread, and
        // its return value is passed back unchanged.
        int result = super.onStartCommand(intent, flags, startId);
        int tmp2 = sequence + 85;
        state = tmp2 % 128;
        if ((tmp2 % 2 != 0 ? 30 : 50) != 50) {
            ((SmiIntentService) null).baseHashCode();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        int tmp = sequence + 105;
        state = tmp % 128;
        super.onDestroy();
        int tmp2 = sequence + 1;
        state = tmp2 % 128;
        boolean bool2 = tmp2 % 2 != 0;
        if (bool2) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int length, int offset, char key) {
        // Length comes first here. Each char is the table entry XORed with i * xorKey, cut to 16
        // bits by the cast, and with key, so at i = 0 only the table entry and key contribute.
        char[] chars = new char[length];
        int tmp = state + 1;
        sequence = tmp % 128;
        for (int i = 0; (i < length ? 4 : 49) != 49; ++i) {
            tmp = state + 89;
            sequence = tmp % 128;

            chars[i] = (char) (charTable[offset + i] ^ i * xorKey ^ key);
        }

        return new String(chars);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
