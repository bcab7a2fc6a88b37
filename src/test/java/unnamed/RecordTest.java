/*
 * Plays game overs that send a record to a RankingServer on a free local port, whose URL is given
 * as the Ranking-URL property that GameMain.sendRecord reads, then checks how RankingClient reads
 * replies from one-off HTTP servers. Name order matters because b_ stops the shared server.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import ranking.RankingServer;

/** Send record against the ranking server's stand-in, then RankingClient's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest {

    static RankingServer server;
    static String url;

    @BeforeClass
    public static void boot() throws Exception {
        // Port 0 takes any free port, and server.port() reports the one chosen.
        server = new RankingServer(0);
        url = "http://localhost:" + server.port() + "/";
        start("Ranking-URL: " + url);
        toMainMenu();
    }

    /** a Top 10 game over, then the keys for the name, YES and the phone number */
    static void sendRecord(int... keys) throws Exception {
        choose(0);
        synchronized (game) {
            game.fame = 5000;
            GameTest.fill(2, 19, 9, 9);
            // The same setup as GameTest e_: each new piece meets the landed O, so the game ends
            // with 5000 fame.
            GameTest.piece(GameTest.O, 0, 3, 0);
        }
        await(() -> (Boolean) get(MenuScreen.class, "enteringName"));
        for (int key : keys) {
            press(key);
        }
        // sendingRecord clears once the game thread's sendRecord returns, whether or not the
        // server answered.
        await(() -> !GameMain.sendingRecord);
    }

    @Test
    public void a_sendRecordReachesTheServerAndShowsTheHallOfFame() throws Exception {
        // the name ABA, the number 124 typed with one slip
        sendRecord(RIGHT, DOWN, FIRE, RIGHT_SOFT, '1', '2', '3', LEFT_SOFT, '4', RIGHT_SOFT);
        assertEquals(1, server.records.size());
        // A request built by hand from the same pairs must reach the server as an identical
        // record, which pins the names and order of the fields the game sends.
        new RankingClient(url).submitScore(new String[] {"game", "FSB", "name", "ABA", "score", "5000", "mode", "ST", "diff", "N", "phone", "124"});
        assertEquals("the record as the game would send it", server.records.get(1), server.records.get(0));
        await(() -> get(MenuScreen.class, "messageBox") != null);
        String message = field(get(MenuScreen.class, "messageBox"), "lines").toString();
        assertTrue(message, message.contains("5000, go to") && message.contains(url));
        press(FIRE);
        await(() -> get(MenuScreen.class, "messageBox") == null);
    }

    @Test
    public void b_withNoServerSendingEndsAndTheMenuComesBack() throws Exception {
        server.stop();
        // the second name and number start afresh: Up turns the first letter, one digit is the number
        sendRecord(UP, FIRE, RIGHT_SOFT, '9', RIGHT_SOFT);
        // recordParams holds name and value pairs, as the request in a_ shows, so index 3 is the
        // name and index 11 the phone number.
        assertEquals("ZAA 9", MenuScreen.recordParams[3] + " " + MenuScreen.recordParams[11]);
        // With the server gone, submitScore returns below 0, so recordSent is false and no message
        // box opens.
        assertFalse(MenuScreen.recordSent);
        assertNull(get(MenuScreen.class, "messageBox"));
        slide(RIGHT);
        assertEquals(1, get(MenuScreen.class, "selectedIndex"));
    }

    static int reply(int status, String page) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The byte length given here equals page.length() only because every page used is
            // plain ASCII.
            exchange.sendResponseHeaders(status, page.length());
            exchange.getResponseBody().write(page.getBytes());
            exchange.close();
        });
        other.start();
        RankingClient client = new RankingClient("http://localhost:" + other.getAddress().getPort() + "/");
        try {
            int ranking = client.submitScore(new String[] {"name", "AAA"});
            // Packs both results into one int, so the page with " 7 " and " a/b " gives 7 * 1000 +
            // 3 once both are trimmed; a null hall of fame returns the ranking alone.
            return client.hallOfFame == null ? ranking : ranking * 1000 + client.hallOfFame.length();
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void c_theRankingAndHallOfFameAreReadFromTheirTagsUpToHtmlsEnd() throws Exception {
        assertEquals("7 and the 3 letters", 7003, reply(200, "<html><javart_ranking> 7 </javart_ranking><javart_hall_of_fame> a/b </javart_hall_of_fame></html>"));
        assertEquals("negative made positive", 3, reply(200, "<javart_ranking>-3</javart_ranking>"));
        assertEquals("not a number", 0, reply(200, "<javart_ranking>x</javart_ranking>"));
        assertEquals("another tag between", 0, reply(200, "<javart_ranking><b>5</b></javart_ranking>"));
        // Text after </html> is not searched, so the tag placed there counts as missing.
        assertEquals("after </html>", 0, reply(200, "<html></html><javart_ranking>5</javart_ranking>"));
    }

    @Test
    public void d_anErrorStatusGivesMinusOne() throws Exception {
        // An error status gives -1 even though the page holds a ranking.
        assertEquals(-1, reply(500, "<javart_ranking>5</javart_ranking>"));
    }
}
