/*
 * Checks RestErrorUtil.parseError on Retrofit error responses made with Response.error. A JSON
 * body gives its status, error and message fields. A 401 whose body is HTML and not JSON still
 * yields the HTTP status.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import static org.junit.Assert.assertEquals;

import de.ixtebex.mitfahr.app.android.main.restapi.RestError;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestErrorUtilTest {

    @Test
    public void readsTheErrorBody() {
        Response<Object> response = Response.error(400, ResponseBody.create(MediaType.parse("application/json"),
                "{\"status\":400,\"error\":\"Bad Request\",\"message\":\"kaputt\",\"path\":\"/api\"}"));
        RestError error = RestErrorUtil.parseError(response);
        assertEquals(400, error.getStatus());
        assertEquals("Bad Request", error.getError());
        assertEquals("kaputt", error.getMessage());
    }

    @Test
    public void bareUnauthorizedKeepsItsStatus() {
        Response<Object> response = Response.error(401, ResponseBody.create(MediaType.parse("text/html"), "<html>401</html>"));
        RestError error = RestErrorUtil.parseError(response);
        assertEquals(401, error.getStatus());
    }
}
