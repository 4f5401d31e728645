/*
 * Resolves three coordinate pairs to addresses through AddressResolver and checks that the JSON
 * array given to the callback keeps the order of the input points, reusing ApiClientTest's Reply
 * to wait for the callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.model.response.ResRegeocode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressResolverTest extends BackendTest {
    @Test
    public void addressesComeInInputOrder() throws Exception {
        ApiClientTest.Reply reply = new ApiClientTest.Reply();
        // "lng,lat" of three places of places.json
        List<String> points = Arrays.asList("116.4020,39.9130", "116.3900,39.9000", "116.3850,39.9200");
        AddressResolver.resolve(app, points, new AddressResolver.AddressCallback() {
            @Override
            public void onResult(int resultCode, String msg, String data) {
                // Result code 0 means success, the same rule Reply.result applies.
                reply.set(resultCode == 0, resultCode, msg, data);
            }
        });
        reply.await();
        assertEquals(0, reply.code);
        List<String> addresses = new ArrayList<>();
        for (ResRegeocode regeocode : JSON.parseArray(reply.data, ResRegeocode.class)) {
            addresses.add(regeocode.getFormatted_address());
        }
        // Each address pairs with the point at the same index, so the first point,
        // 116.4020,39.9130, gives 1 Cedar Park Road.
        assertEquals(Arrays.asList("1 Cedar Park Road", "88 West Canal Road", "2 Bell Tower Square"), addresses);
    }
}
