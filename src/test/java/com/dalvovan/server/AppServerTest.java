/*
 * Drives AppServer's public calls the way the app's screens make them, against the local
 * BackendServer, and checks the status, message and data each callback receives. Every call gets a
 * listener that records its answer in answers. answer then idles Robolectric's main looper until
 * exactly one entry has arrived, and checks that it ran on the main thread. sendCode reads the
 * check code back through BackendServer.lastSmsCode and register uses it, so most tests begin by
 * registering a new phone. Further tests cover park lists ordered by distance, a refused
 * connection, and PostImage's upload against a small JDK HttpServer.
 */
package com.dalvovan.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account and park rules, through AppServer as the screens call it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppServerTest {
    /**
     * The search centre: parksWithin queries around it and metres measures each park's distance
     * from it.
     */
    private static final double LAT = 31.2304, LNG = 121.4737;
    /**
     * AppServer is a singleton, so login state would carry from one test to the next; setUp clears
     * it before each test.
     */
    private final AppServer server = AppServer.getInstance();
    /** One entry per callback: status, msg, data, whether it ran on the main thread. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // BASE_URL is static, and failedConnectionReachesTheCallerOnceAsFailure points it at a
        // dead port, so it is set again before every test. start only creates the server on its
        // first call, so users registered by earlier tests remain; newPhone keeps numbers apart.
        AppServer.BASE_URL = BackendServer.start();
        server.setLoginInfo(null);
    }

    @AfterClass
    public static void tearDown() {
        BackendServer.stop();
    }

    private OnAppRequestFinished listener() {
        // The fourth element compares the calling thread's looper with the main looper, so a
        // callback delivered on a worker thread fails answer's check.
        return (status, msg, data) -> answers.add(new Object[]{status, msg, data, Looper.myLooper() == Looper.getMainLooper()});
    }

    /** Idles the main looper until the one answer has come, and checks that no second one follows. */
    private Object[] answer() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time so
        // that callbacks posted to it get to run.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits a further 200 ms and idles again, so a duplicated callback would land too and
        // break the size check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(true, answers.get(0)[3]);
        return answers.remove(0);
    }

    private String newPhone() {
        // "139" plus eight digits of the microsecond clock. For example, nanoTime 123456789012345
        // gives 123456789012 µs, and modulo 100000000 that is 56789012, so the phone is
        // 13956789012: 11 digits starting with 1, as the backend requires.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    private Object[] register(String phone, String code, String pwd) throws InterruptedException {
        server.finalRegister(phone, code, pwd, listener());
        return answer();
    }

    private String sendCode(String phone) throws InterruptedException {
        server.getcheckcode(phone, listener());
        // The code is read on the backend side because the SMS is only printed there; the backend
        // formats it with %06d, so it always has six digits.
        assertEquals(1, answer()[0]);
        String code = BackendServer.lastSmsCode(phone);
        assertEquals(6, code.length());
        return code;
    }

    @Test
    public void registerNeedsTheCodeSent() throws Exception {
        String phone = newPhone(), code = sendCode(phone);
        // Changes only the last digit, adding 1 modulo 10: "482915" becomes "482916" and "482919"
        // becomes "482910", so the code is wrong but still six digits long.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        assertEquals(0, register(phone, wrong, "pw123456")[0]);
        // The backend removes a code only after it matches, so the rejected attempt leaves the
        // real code usable here.
        assertEquals(1, register(phone, code, "pw123456")[0]);
        // A fresh code is needed because the successful registration consumed the first one; the
        // duplicate-phone check runs before the code check, so its message is what comes back.
        Object[] again = register(phone, sendCode(phone), "pw123456");
        assertEquals(0, again[0]);
        assertEquals("手机号已经注册过。", again[1]);
    }

    @Test
    public void loginRightAndWrong() throws Exception {
        // A space, "&", "#" and CJK in the password reach the server intact.
        String phone = newPhone(), pwd = "pw 12&#密码";
        assertEquals(1, register(phone, sendCode(phone), pwd)[0]);

        server.login(phone, "wrong1", listener());
        Object[] wrong = answer();
        assertEquals(0, wrong[0]);
        // A failed login yields null data and leaves AppServer logged out.
        assertNull(wrong[2]);
        assertFalse(server.isLogin());

        server.login(phone, pwd, listener());
        Object[] right = answer();
        assertEquals(1, right[0]);
        LoginInfo info = server.getLoginInfo();
        // The callback gets the very LoginInfo object that AppServer keeps.
        assertSame(info, right[2]);
        assertEquals(phone, info.getPhone());
        assertNotNull(info.getId());
        assertNotNull(info.getUserPlateList());
    }

    @Test
    public void typedTextReachesTheServerWhole() throws Exception {
        String phone = newPhone(), text = "收费贵&车位少 3#楼+100%";
        register(phone, sendCode(phone), "pw123456");
        server.login(phone, "pw123456", listener());
        // The LoginInfo's id is the clientId the backend needs for every call below.
        String id = ((LoginInfo) answer()[2]).getId();

        server.feedbackmsg(id, text, "a&b#c", "OT", listener());
        assertEquals(1, answer()[0]);
        // BackendServer.newest reads the most recently stored feedback or correction, so this
        // compares what the backend decoded with what was typed.
        assertEquals(text, BackendServer.newest("notes", "feedback"));
        assertEquals("a&b#c", BackendServer.newest("notes", "contact"));

        // Each text mixes "&", "#", "+" and "%", which would split, cut or alter a query string
        // unless percent-encoded.
        server.fixPark(id, "P01", text, "首小时12元 + 夜间8元 & 白天10元", listener());
        assertEquals(1, answer()[0]);
        assertEquals(text, BackendServer.newest("notes", "parkAddress"));
        assertEquals("首小时12元 + 夜间8元 & 白天10元", BackendServer.newest("notes", "parkChargeDesc"));

        server.sendBaoyueRequest(id, "沪A12345", LAT, LNG, "08:00", "18:00", text, "300", "夜间停放 " + text, "SP", listener());
        assertEquals(1, answer()[0]);
        assertEquals(text, BackendServer.newest("reqs", "textDesc"));
        assertEquals("夜间停放 " + text, BackendServer.newest("reqs", "remark"));
    }

    /** The parks getLintingListN gives, checked: within the distance, nearest first, distances true. */
    @SuppressWarnings("unchecked")
    private List<ParkItem> parksWithin(int distance) throws InterruptedException {
        // Each distance must be no smaller than the one before and no larger than the radius, and
        // must lie within 2 m of the test's own computation.
        server.getLintingListN(LAT, LNG, distance, listener());
        Object[] a = answer();
        assertEquals(1, a[0]);
        float last = 0;
        for (ParkItem p : (List<ParkItem>) a[2]) {
            float d = Float.valueOf(p.getDistance());
            assertTrue(d >= last && d <= distance);
            // The backend rounds distances to whole metres, which the 2 m tolerance absorbs.
            assertEquals(metres(p), d, 2);
            last = d;
        }
        return (List<ParkItem>) a[2];
    }

    private static double metres(ParkItem p) {
        // Haversine on a sphere of radius 6371000 m, the same formula the backend uses; r converts
        // degrees to radians.
        double r = Math.PI / 180, dLat = (p.getLat() - LAT) * r, dLng = (p.getLng() - LNG) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(LAT * r) * Math.cos(p.getLat() * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void parkListsHoldParksWithinTheDistanceNearestFirst() throws Exception {
        List<ParkItem> near = parksWithin(500), wide = parksWithin(5000);
        assertTrue(near.size() >= 6 && wide.size() > near.size());
        // The 500 m list is the wider list's start, up to its first park beyond 500 m.
        for (int i = 0; i < near.size(); i++)
            assertEquals(wide.get(i).getId(), near.get(i).getId());
        // wide is strictly longer, so this index exists; its park lies beyond 500 m, showing the
        // near list ended because of distance and not paging.
        assertTrue(Float.valueOf(wide.get(near.size()).getDistance()) > 500);
    }

    @Test
    public void failedConnectionReachesTheCallerOnceAsFailure() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port; closing the socket straight away leaves a port
        // where nothing listens, so connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AppServer.BASE_URL = "http://127.0.0.1:" + port + "/";
        server.login("13900000000", "pw 密码", listener());
        assertEquals(0, answer()[0]);
        assertFalse(server.isLogin());

        server.getLintingListN(LAT, LNG, 500, listener());
        Object[] list = answer();
        assertEquals(0, list[0]);
        assertEquals("服务器通信错误", list[1]);
        assertNull(list[2]);

        // An empty temporary file, so any failure here comes from the connection and not from the
        // photo.
        File photo = File.createTempFile("jsz", ".jpg");
        server.uploadJSZ(photo.getAbsolutePath(), "1", listener());
        assertEquals(0, answer()[0]);
    }

    @Test
    public void postImageSendsAWholeStreamAndAnswersAFailure() throws Exception {
        String pic = "0123456789".repeat(300);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Answers "true" only when the received body contains the whole 3000-character picture
            // text somewhere in it.
            byte[] a = String.valueOf(new String(ex.getRequestBody().readAllBytes()).contains(pic)).getBytes();
            ex.sendResponseHeaders(200, a.length);
            ex.getResponseBody().write(a);
            ex.close();
        });
        http.start();
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // A stream whose available() is only its first part, as a content or network stream's may be.
        SequenceInputStream is = new SequenceInputStream(new ByteArrayInputStream(pic.substring(0, 1000).getBytes()),
                new ByteArrayInputStream(pic.substring(1000).getBytes()));
        // String.valueOf turns a null answer into "null", because a LinkedBlockingQueue rejects
        // null elements.
        PostImage.getInstance().postImage("http://127.0.0.1:" + http.getAddress().getPort() + "/", is, "p.jpg", "image/jpeg", s -> got.add(String.valueOf(s)));
        assertEquals("true", got.poll(10, TimeUnit.SECONDS));
        // With the server stopped, the second post reaches no listener.
        http.stop(0);

        PostImage.getInstance().postImage("http://127.0.0.1:" + http.getAddress().getPort() + "/",
                new ByteArrayInputStream(pic.getBytes()), "p.jpg", "image/jpeg", s -> got.add(String.valueOf(s)));
        // "null" shows that the callback was given null for the failed post, within 10 s.
        assertEquals("null", got.poll(10, TimeUnit.SECONDS));
    }
}
