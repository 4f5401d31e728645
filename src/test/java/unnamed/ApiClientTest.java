/*
 * Calls ApiClient against the local backend and checks how replies reach callbacks. post reports
 * through ApiCallback's onSuccess or onFailure, while getUserInfo reports through a ResultCallback
 * with a single code. Reply captures each answer and asserts that callbacks run on the main
 * thread. The login token must be stored in UserManager before getUserInfo succeeds; without it
 * the backend answers 1002.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResLogin;
import com.brivono.aprotect.model.response.ResUser;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ApiClientTest extends BackendTest {

    /** What a callback got; success tells which method was called. */
    static class Reply {
        /**
         * Set last in set, after the other fields, and polled by await.
         */
        boolean done;
        boolean success;
        int code;
        String msg;
        String data;

        ApiCallback api() {
            return new ApiCallback() {
                @Override
                public void onSuccess(int code, String data) {
                    set(true, code, null, data);
                }

                @Override
                public void onFailure(int code, String msg, String data) {
                    set(false, code, msg, data);
                }
            };
        }

        /**
         * For a ResultCallback only code 0 counts as success.
         */
        ApiClient.ResultCallback result() {
            return new ApiClient.ResultCallback() {
                @Override
                public void onResult(int resultCode, String msg, String data) {
                    set(resultCode == 0, resultCode, msg, data);
                }
            };
        }

        void set(boolean success, int code, String msg, String data) {
            // Fails the test if any callback runs off the main looper.
            assertTrue("callback on the main thread", Looper.myLooper() == Looper.getMainLooper());
            this.success = success;
            this.code = code;
            this.msg = msg;
            this.data = data;
            done = true;
        }

        /**
         * Waits until a callback has arrived, then returns this so calls can chain.
         */
        Reply await() {
            waitFor(() -> done);
            return this;
        }
    }

    private Reply login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000001");
        params.put("password", password);
        Reply reply = new Reply();
        // a placeholder host: only the path may reach the stand-in
        ApiClient.post(app, "https://api.example/api/v5/user/login", params, reply.api());
        return reply.await();
    }

    @Test
    public void successCarriesTheDataAndRequestsCarryTheToken() throws Exception {
        Reply login = login("123456");
        assertTrue(login.success);
        // Through post, a login success carries code 1, while getUserInfo's success below carries
        // code 0.
        assertEquals(1, login.code);
        ResLogin resLogin = JSON.parseObject(login.data, ResLogin.class);
        assertEquals("1", resLogin.getCid());

        // Storing the login token in UserManager is what lets the next request through.
        UserManager.getInstance().setToken(resLogin.getToken());
        Reply info = new Reply();
        ApiClient.getUserInfo(app, info.result());
        info.await();
        assertEquals(0, info.code);
        assertEquals("Dad", JSON.parseObject(info.data, ResUser.class).getNickname());
    }

    @Test
    public void errorsCarryTheCodeAndMessage() throws Exception {
        Reply login = login("wrong");
        assertFalse(login.success);
        assertEquals(1003, login.code);
        assertEquals("wrong password", login.msg);

        Reply info = new Reply();
        // Without a token stored from a successful login, the backend refuses with 1002 and its
        // message.
        ApiClient.getUserInfo(app, info.result());
        info.await();
        assertEquals(1002, info.code);
        assertEquals("please log in", info.msg);
    }

    @Test
    public void noServerGivesACodeBelowZero() throws Exception {
        // With the server stopped, the request fails to connect, and the client reports a negative
        // code with a non-empty message through onFailure.
        server.stop();
        server = null;
        Reply reply = new Reply();
        ApiClient.post(app, "https://api.example/api/v5/user/info", null, reply.api());
        reply.await();
        assertFalse(reply.success);
        assertTrue(reply.code < 0);
        assertFalse(reply.msg.isEmpty());
    }
}
