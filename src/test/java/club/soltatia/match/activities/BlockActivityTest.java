package club.soltatia.match.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import club.soltatia.match.AppTest;
import club.soltatia.match.R;
import device.Device;
import server.ApiServer;

public class BlockActivityTest extends AppTest {

    @Test
    public void unblockRemovesTheRowAndRowTapOpensProfile() throws Exception {
        ApiServer.User me = me();
        ApiServer.User hanako = server.addUser("d-1", "はなこ", 2, LocalDate.now().minusYears(25));
        ApiServer.User sakura = server.addUser("d-2", "さくら", 2, LocalDate.now().minusYears(27));
        server.addBlock(me.id, hanako.id);
        server.addBlock(me.id, sakura.id);
        AccountActivity account = AccountActivityTest.openAccount(signIn(me));
        account.mTextBlock.performClick();
        BlockActivity blocks = Device.awaitNext();
        assertTrue(Device.waitFor(() -> LikeActivityTest.rows(blocks.mRecycler).equals(List.of("さくら", "はなこ"))));

        blocks.mRecycler.getChildAt(1).findViewById(R.id.btn_block).performClick();
        assertTrue(Device.waitFor(() -> LikeActivityTest.rows(blocks.mRecycler).equals(List.of("さくら"))));
        assertFalse(server.blocks(me.id, hanako.id));

        blocks.mRecycler.getChildAt(0).performClick();
        Intent profile = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(sakura.id, profile.getIntExtra("userId", -1));
    }
}
