/*
 * Exercises the app's channel, column, app URL and page info storage through DBUtils' static calls
 * under Robolectric. Each test starts from an empty channel list. The channel tests then save the
 * parsed SERVER_CHANNELS, whose order and px values make the default-channel lookup and the
 * sorting visible. Columns moved into and out of the main channel are checked by id order and px.
 * Later saves of an edited server list check which user moves survive and which rows are deleted.
 * The ids and pxs helpers turn column lists into integer lists, so whole lists can be compared.
 */
package com.calbedor.zhoushannews.data;

import com.alibaba.fastjson.JSON;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.utils.DBUtils;
import com.calbedor.zhoushannews.zszssonic.ZszsPageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's database, through DBUtils as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Channels as the server sends them (GET appchannels): the default channel is not first, and
     * columns are not in the order they are shown.
     */
    private static final String SERVER_CHANNELS = """
            [{"channelid": 2, "name": "县区", "isactived": true, "isdefault": false, "px": 1, "sub": [
               {"columid": 21, "channelid": 2, "name": "定海", "tag": "dh", "url": "", "fixed": false, "px": 1},
               {"columid": 22, "channelid": 2, "name": "普陀", "tag": "pt", "url": "", "fixed": false, "px": 2}]},
             {"channelid": 1, "name": "首页", "isactived": true, "isdefault": true, "px": 2, "sub": [
               {"columid": 12, "channelid": 1, "name": "时政", "tag": "sz", "url": "", "fixed": false, "px": 3},
               {"columid": 13, "channelid": 1, "name": "民生", "tag": "ms", "url": "", "fixed": false, "px": 1},
               {"columid": 11, "channelid": 1, "name": "头条", "tag": "tt", "url": "", "fixed": true, "px": 2}]},
             {"channelid": 3, "name": "专题", "isactived": true, "isdefault": false, "px": 3, "sub": [
               {"columid": 31, "channelid": 3, "name": "海洋", "tag": "hy", "url": "", "fixed": false, "px": 1},
               {"columid": 32, "channelid": 3, "name": "旅游", "tag": "ly", "url": "", "fixed": false, "px": 2}]}]
            """;

    /** The tests share one database: each starts with no channels, as the app's own save of an empty list leaves it. */
    @Before
    public void noChannels() {
        DBUtils.SaveChannels(new ArrayList<Channel>());
    }

    @Test
    public void savedChannelsGiveTheDefaultChannelWithColumnsFixedFirstThenByPx() {
        // Channel 1 is returned as the default although it is second in the list, because it has
        // isdefault set.
        DBUtils.SaveChannels(serverChannels());

        Channel main = DBUtils.GetDefaultChannel();
        assertEquals(1, main.getChannelid());
        // Column 11 is fixed, so it comes first; then 13 (px 1) comes before 12 (px 3).
        assertEquals(asList(11, 13, 12), ids(main.getSub()));
    }

    @Test
    public void savingWithoutAChannelDeletesItsColumnsAndKeepsAColumnMovedFromAKeptChannel() {
        DBUtils.SaveChannels(serverChannels());
        // Moves column 21 from channel 2 and column 31 from channel 3 into the main channel.
        DBUtils.AddColumToMainChannel(21);
        DBUtils.AddColumToMainChannel(31);

        List<Channel> withoutChannel3 = serverChannels();
        // Index 2 is channel 3, the third entry, so the new list drops channel 3 and both of its
        // columns.
        withoutChannel3.remove(2);
        DBUtils.SaveChannels(withoutChannel3);

        assertNull(DBUtils.getChannel(3));
        assertNull(DBUtils.getColum(32));
        // a column moved out of the deleted channel goes with it (delChannel matches oldchannelid)
        assertNull(DBUtils.getColum(31));
        // the refresh keeps the user's move: 21 stays in the main channel, at its px
        assertEquals(asList(11, 13, 12, 21), ids(DBUtils.getChannelColumns(1)));
        // Column 21 was appended after three columns, so its px is 4, and the refresh keeps it.
        assertEquals(4, DBUtils.getColum(21).getPx());
        assertEquals(asList(22), ids(DBUtils.getChannelColumns(2)));
    }

    @Test
    public void columnsMoveIntoTheMainChannelAtTheEndAndBackClosingTheGap() {
        DBUtils.SaveChannels(serverChannels());
        DBUtils.AddColumToMainChannel(21);
        DBUtils.AddColumToMainChannel(22);
        assertEquals(asList(11, 13, 12, 21, 22), ids(DBUtils.getChannelColumns(1)));
        // 11, 13 and 12 keep the server's px 2, 1 and 3; the moved columns take the next values, 4
        // and then 5.
        assertEquals(asList(2, 1, 3, 4, 5), pxs(DBUtils.getChannelColumns(1)));

        DBUtils.RemoveColumFromMainChannel(21);
        // Removing 21 renumbers 22 from 5 to 4, so the main channel's px values have no gap.
        assertEquals(asList(2, 1, 3, 4), pxs(DBUtils.getChannelColumns(1)));
        assertEquals(asList(21), ids(DBUtils.getChannelColumns(2)));
        // Back in channel 2, column 21 sits first with px 1.
        assertEquals(1, DBUtils.getColum(21).getPx());
    }

    @Test
    public void columnMovedBackHomeIsDeletedWhenTheServerNoLongerListsIt() {
        DBUtils.SaveChannels(serverChannels());
        DBUtils.AddColumToMainChannel(21);
        DBUtils.RemoveColumFromMainChannel(21);

        List<Channel> without21 = serverChannels();
        // get(0) is channel 2 and its first column is 21, so the new list no longer has 21.
        without21.get(0).getSub().remove(0);
        DBUtils.SaveChannels(without21);

        // Column 21, moved back to its own channel, is deleted like any column the server no
        // longer lists.
        assertEquals(asList(22), ids(DBUtils.getChannelColumns(2)));
    }

    @Test
    public void resortSwapsThePxOfTwoColumns() {
        DBUtils.SaveChannels(serverChannels());

        // Swaps the px values of 13 (1) and 12 (3): 12 gets 1 and 13 gets 3, so after the fixed 11
        // the order becomes 12, 13.
        DBUtils.ResortColum(13, 12);

        List<ChannelColum> columns = DBUtils.GetDefaultChannel().getSub();
        assertEquals(asList(11, 12, 13), ids(columns));
        assertEquals(asList(2, 1, 3), pxs(columns));
    }

    @Test
    public void lastAppUrlIsTheNewestUntilCleaned() {
        DBUtils.AddAppURL("zszs://open?url=a");
        DBUtils.AddAppURL("zszs://open?url=b");
        // The URL added last is the one returned.
        assertEquals("zszs://open?url=b", DBUtils.getLastAppURL());

        DBUtils.cleanAppURL();
        assertEquals("", DBUtils.getLastAppURL());
    }

    @Test
    public void pageInfoSavedTwiceIsUpdatedInPlaceEvenWithAQuoteInItsSessionId() {
        // A session id with a single quote in it; the second save must update the same row, not
        // add one.
        DBUtils.savePageInfo(pageInfo("it's", "template-1"));
        ZszsPageInfo stored = DBUtils.getPageInfo("it's");
        stored.setTemplatesha1("template-2");
        DBUtils.savePageInfo(stored);

        ZszsPageInfo found = DBUtils.getPageInfo("it's");
        // The same id proves the row was updated, not saved again as a new row.
        assertEquals(stored.getId(), found.getId());
        assertEquals("template-2", found.getTemplatesha1());
    }

    private static List<Channel> serverChannels() {
        // Parses the text again on each call, so each test can edit its own list.
        return JSON.parseArray(SERVER_CHANNELS, Channel.class);
    }

    private static ZszsPageInfo pageInfo(String sessionid, String templatesha1) {
        ZszsPageInfo info = new ZszsPageInfo();
        info.setSessionid(sessionid);
        info.setTemplatesha1(templatesha1);
        return info;
    }

    private static List<Integer> ids(List<ChannelColum> columns) {
        List<Integer> ids = new ArrayList<>();
        for (ChannelColum column : columns) {
            ids.add(column.getColumid());
        }
        return ids;
    }

    private static List<Integer> pxs(List<ChannelColum> columns) {
        List<Integer> pxs = new ArrayList<>();
        for (ChannelColum column : columns) {
            pxs.add(column.getPx());
        }
        return pxs;
    }
}
