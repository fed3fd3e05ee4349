/*
 * Drives sign-in end to end under Robolectric against the StubServer from TestSupport. System
 * properties tell the sign-in step which account to return or which error to raise. The login
 * screen then either finishes at once or starts the terms screen, whose result is handed back by
 * hand before the nickname dialog runs. Preferences hold the outcome, meaning the logged-in flag,
 * the account id and the user name, and the tests assert on them after each step. The same class
 * also checks that the data client rejects a self-signed TLS server, that the daily check is sent
 * only once a day, and that settings can unblock a user and log out.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.dialog;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.toast;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.LoginActivity;
import com.jalrenix.fo4book.activity.MainActivity;
import com.jalrenix.fo4book.activity.SettingActivity;
import com.jalrenix.fo4book.activity.TermsAgreeActivity;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Sign-in through the Kakao stand-in, the terms, the nickname, the daily check and settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set fresh before each test; tests read back the parameters the app sent through lastRequest.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        // Clearing both properties keeps one test's account or forced error from reaching the next
        // test's sign-in.
        System.clearProperty("stub.kakao.userid");
        System.clearProperty("stub.kakao.error");
    }

    /** Signs in with the Kakao stand-in as this account and waits for the terms screen, if any. */
    private static LoginActivity signIn(String kakaoId) {
        // Set before the click so that the sign-in the button starts sees this account id.
        System.setProperty("stub.kakao.userid", kakaoId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("fromActivity", MainActivity.class.getSimpleName())).setup().get();
        login.findViewById(R.id.btn_kakao_login).performClick();
        return login;
    }

    private static Intent termsScreen(LoginActivity login) {
        // A one-element array lets the lambda keep what it polled, since a lambda cannot assign a
        // local; getNextStartedActivity removes the intent it returns, so it has to be captured on
        // that same call.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Fails if the login screen started any other activity.
        assertEquals(TermsAgreeActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Answers the terms screen as a user would: both boxes ticked and agree, or disagree. */
    private static void answerTerms(LoginActivity login, Intent terms, boolean agree) {
        // Built from the very intent the login screen started, so the terms screen gets the same
        // extras.
        TermsAgreeActivity screen = Robolectric.buildActivity(TermsAgreeActivity.class, terms).setup().get();
        if (agree) {
            CheckBox content = screen.findViewById(R.id.check_contentagree);
            CheckBox privacy = screen.findViewById(R.id.check_privacyagree);
            CheckBox all = screen.findViewById(R.id.check_all);
            // Ticking all ticks both boxes; unticking privacy clears all but leaves content
            // ticked; ticking privacy again ticks all again.
            all.setChecked(true);
            privacy.setChecked(false); // one box taken back keeps the other
            assertTrue(content.isChecked());
            assertFalse(all.isChecked());
            privacy.setChecked(true);
            assertTrue(all.isChecked());
            screen.findViewById(R.id.btn_agree).performClick();
        } else {
            screen.findViewById(R.id.btn_disagree).performClick();
            // Disagreeing asks for confirmation, and the positive button confirms it.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Waiting for the screen to finish ensures its result code and result data are set.
        waitFor(screen::isFinishing);
        // Robolectric does not pass results between activities built separately, so the terms
        // result is fed to the login screen's onActivityResult here, matched to the intent it
        // started.
        shadowOf(login).receiveResult(terms, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The always-true condition gives the handling of that result one pass before the caller
        // goes on.
        waitFor(() -> true);
    }

    private static void nickname(String name) {
        // The dialog is looked up on each call, so after a refused name the next try finds the
        // name field again.
        AlertDialog register = dialog();
        ((EditText) register.findViewById(R.id.username)).setText(name);
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newUserAgreesAndRegistersAFreeNickname() {
        // Account 5005 gets the new-user path: its id reaches the terms screen under the newUser
        // extra.
        LoginActivity login = signIn("5005");
        Intent terms = termsScreen(login);
        assertEquals("5005", terms.getStringExtra("newUser"));
        answerTerms(login, terms, true);

        // Names are tried in order. An empty name gives main18, one character gives main11, a name
        // already in use gives main12, and a free name gives main13, after which the login screen
        // finishes with RESULT_OK and stores the account.
        nickname("");
        toast(R.string.main18);
        nickname("한");
        toast(R.string.main11);
        nickname("피온마스터"); // taken by user 2002
        toast(R.string.main12);
        nickname("새내기감독");
        toast(R.string.main13);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppPreferences.isLoggedIn());
        assertEquals("5005", AppPreferences.getKakaoUserId());
        assertEquals("새내기감독", AppPreferences.getUserName());
    }

    @Test
    public void knownUsersGoBackOrToTheTerms() {
        // Account 1001 has already agreed, so the login screen finishes without the terms step and
        // stores the user name the server returns.
        LoginActivity agreed = signIn("1001");
        waitFor(agreed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).getResultCode());
        assertEquals("테스트유저", AppPreferences.getUserName());
        // Clearing the stored user info makes the second sign-in start logged out.
        AppPreferences.clearUserInfo();

        // Account 2002 exists but has not agreed, so its id arrives under userid rather than
        // newUser.
        LoginActivity notAgreed = signIn("2002");
        Intent terms = termsScreen(notAgreed);
        assertEquals("2002", terms.getStringExtra("userid"));
        answerTerms(notAgreed, terms, false);
        // Disagreeing shows termsAgree10 and leaves the user logged out.
        assertEquals(notAgreed.getString(R.string.termsAgree10), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isLoggedIn());
    }

    /** A key and certificate for localhost that signs itself, which no authority vouches for. */
    private static final String SELF_SIGNED_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgU/pnPu+kTSJ7DajDdFkL5oFZkLr0Vez0YsnS1Zy0eLShRANCAAQRNQCgyL3aLdIpIpqlhdJS5+LpJ3qKSBgsSO4WAsCuey4Q3GbxHxxVnq9uU05zPXwUUA8qX0tQ0rs7zQjT1LyW";
    /**
     * Both strings are Base64-encoded DER: the key is PKCS#8 for the EC algorithm and is paired
     * with this certificate in one key store entry below.
     */
    private static final String SELF_SIGNED_CERT = "MIIBfjCCASWgAwIBAgIUUEYMglVcJjOuvLYlv7xSSI3iBBcwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxNzIzMzMxNloYDzIxMjYxMTIzMjMzMzE2WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQRNQCgyL3aLdIpIpqlhdJS5+LpJ3qKSBgsSO4WAsCuey4Q3GbxHxxVnq9uU05zPXwUUA8qX0tQ0rs7zQjT1LyWo1MwUTAdBgNVHQ4EFgQURM5cgDiIXo0y8I2f8JVeBCUAcx0wHwYDVR0jBBgwFoAURM5cgDiIXo0y8I2f8JVeBCUAcx0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBk3Axg8lr++sxkac2sGHg4x/lSxHYMkwZGIb7uGka3+gIgXHd2LYhlx5cDkE8KtgBEqLAYptE3cVNwzOV8X88Ys1s=";

    /** Sign-in and every other data call go through this client, which must not talk to a server it cannot trust. */
    @Test
    public void dataClientRefusesAServerWithASelfSignedCertificate() throws Exception {
        // load(null, null) creates an empty PKCS12 store, which then holds the single entry the
        // TLS server presents.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED_CERT)));
        // The entry password "key" must match the one given to the key manager factory below, or
        // the key cannot be recovered.
        store.setKeyEntry("server", KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SELF_SIGNED_KEY))), "key".toCharArray(), new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "key".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server side needs
        // only key managers to present its certificate.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 asks for any free port, read back with getLocalPort for the URL, and
        // try-with-resources closes the listener at the end.
        try (ServerSocket listener = tls.getServerSocketFactory().createServerSocket(0)) {
            // The server runs on its own thread because accept blocks while the client connects
            // from the test thread.
            new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    // If a handshake did complete, one read of the request and a bare 200 reply
                    // with Connection: close would let the call return, and the fail below would
                    // report it.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                } catch (Exception refused) {
                    // the client hung up during the handshake
                }
            }).start();
            // The cast holds only while the call factory of createDataClient is an OkHttpClient;
            // anything else stops the test with ClassCastException.
            OkHttpClient client = (OkHttpClient) CryptoHelper.createDataClient().callFactory();
            try {
                // execute throws during the handshake, before any response exists; close runs only
                // if a response came back.
                client.newCall(new Request.Builder().url("https://localhost:" + listener.getLocalPort() + "/").build()).execute().close();
                fail("the data client accepted a self-signed certificate");
            } catch (SSLHandshakeException expected) {
                // refused, as a call to a forged server must be
            }
        }
    }

    @Test
    public void failedSignInShowsItsMessage() {
        // With this property set, sign-in fails with this message instead of returning an account.
        System.setProperty("stub.kakao.error", "사용자가 취소했습니다");
        signIn("1001");
        // comm141 takes the error text as its argument, so the toast carries the message the
        // sign-in step raised.
        String expected = App.getAppContext().getString(R.string.comm141, "사용자가 취소했습니다");
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreferences.isLoggedIn());
    }

    @Test
    public void dailyCheckStoresTheGradeOnceADay() {
        // TestSupport.login skips the sign-in screen; starting the main screen sends the daily
        // check.
        TestSupport.login("1001", "테스트유저");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the grade the server returned has been stored.
        waitFor(() -> "1".equals(AppPreferences.getPref("usergrade"))); // user 1001's grade on the server
        Map<String, String> first = server.lastRequest("main/checkByDay");
        // p0 of the check carries the signed-in account id.
        assertEquals("1001", first.get("p0"));

        // A second start on the same day must send no new check; assertSame passes only while
        // lastRequest still returns the first request's map.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertSame(first, server.lastRequest("main/checkByDay"));
    }

    @Test
    public void settingsLogOutAndUnblock() {
        TestSupport.login("1001", "테스트유저");
        // Only the id is stored; the settings row shows the name for that id and setting28
        // formatted with a count of 0.
        AppPreferences.addBlockUser("2002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView blocked = settings.findViewById(R.id.mRecyclerView);
        waitFor(() -> blocked.getAdapter().getItemCount() == 1);
        assertEquals("피온마스터", shown(row(blocked, 0), R.id.name));
        assertEquals(settings.getString(R.string.setting28, "0"), shown(row(blocked, 0), R.id.blindcnt));
        // A long-press asks whether to unblock; confirming empties both the list and the stored
        // ids.
        row(blocked, 0).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> blocked.getAdapter().getItemCount() == 0);
        assertTrue(AppPreferences.getBlockUsers().isEmpty());

        // The login button logs out here, and the stored account id becomes an empty string.
        settings.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !AppPreferences.isLoggedIn());
        assertEquals("", AppPreferences.getKakaoUserId());
    }
}
