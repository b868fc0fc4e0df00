/*
 * Runs HttpManager's GET and POST against a local test server. Each call records what its delegate
 * is told, and the test reads those fields right after the call, so it also checks that the
 * delegate is called before HttpGet or HttpPost returns.
 */
package com.allatra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.gp.TestSupport;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * The port the test server listens on; each test starts the server through
     * TestSupport.server() first.
     */
    private final String url = "http://127.0.0.1:" + server.SdkServer.PORT;

    /** Records what the callback is told, before the call returns. */
    private static class Outcome implements HttpDelegate {
        String text;
        Exception error;

        @Override
        public void Success(int responseCode, InputStream is) {
            // Records the status code, a space, and the whole body read as one token.
            text = responseCode + " " + new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        }

        @Override
        public void Error(Exception e) {
            error = e;
        }
    }

    @Test
    public void getAndPostAnswerThroughSuccessBeforeReturning() throws Exception {
        TestSupport.server();
        Outcome get = new Outcome();
        HttpManager.sharedInstance().HttpGet(url + "/user/info?uid=nobody", get);
        // An unknown user still gets HTTP 200; the failure is carried inside the JSON body.
        assertEquals("200 {\"result\":false,\"error\":{\"id\":1001,\"message\":\"unknown user\"}}", get.text);

        Outcome post = new Outcome();
        // The body is passed as already form-encoded text, including percent-encoded non-ASCII
        // bytes.
        HttpManager.sharedInstance().HttpPost(url + "/user/guestLogin", "deviceId=h%C3%A9", post);
        assertTrue(post.text, post.text.startsWith("200 {\"result\":true,\"data\":{\"uid\":"));
    }

    @Test
    public void clientErrorAndNullBodyReachError() throws Exception {
        TestSupport.server();
        Outcome missing = new Outcome();
        HttpManager.sharedInstance().HttpGet(url + "/no/such/path", missing);
        // A path the server lacks reaches Error as an exception rather than reaching Success with
        // an error status.
        assertTrue(missing.error instanceof FileNotFoundException);

        Outcome noBody = new Outcome();
        HttpManager.sharedInstance().HttpPost(url + "/ad/start", null, noBody);
        // A null body is reported through Error, not thrown out of HttpPost.
        assertTrue(noBody.error instanceof NullPointerException);
    }
}
