package app.jalretec;

import p1.i_2;

public class JalreTec implements l1.b_2 {

    public i_2 channel;

    @Override
    public final void onAttachedToEngine(l1.a_2 binding) {

        channel = new i_2(binding.c, "sqlite3_flutter_libs");

        channel.b(new SqliteCallHandler(0));

    }

    @Override
    public final void onDetachedFromEngine(l1.a_2 binding) {

        // The guard makes detaching twice, or without a prior attach, do nothing.
        if (channel != null) {

            channel.b(null);
            channel = null;

        }

    }
}
