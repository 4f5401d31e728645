/*
 * Takes the addresses returned for the "lng,lat" pairs that LoadPeopleCallback sent. It writes
 * each one into the position of the matching person in the fragment's allPeople, then redraws the
 * list. On failure it only shows a toast.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.brivono.aprotect.model.response.ResRegeocode;

import java.util.List;

public class RegeocodeCallback extends AddressResolver.AddressCallback {
    public final LoadPeopleCallback loadCallback;

    public RegeocodeCallback(LoadPeopleCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onResult(int resultCode, String msg, String data) {
        if (resultCode != 0) {
            Toast.makeText(this.loadCallback.context, this.loadCallback.fragment.getString(2131820750), Toast.LENGTH_SHORT).show();
        } else {
            List<ResRegeocode> list = JSON.parseArray(data, ResRegeocode.class);
            // Addresses come back in the order of the people that had coordinates
            int j = 0;

            // j advances only for people whose coordinates pass the check, so list is walked in
            // step with them. Example: if only entries 1 and 3 pass, they receive list entries 0
            // and 1.
            for(int i = 0; i < this.loadCallback.fragment.allPeople.size(); ++i) {
                ResMyCarePeople person = this.loadCallback.fragment.allPeople.get(i);
                Log.i("~~", String.valueOf(person.getLat()));
                if (!(person.getLat() < 1.0) && !(person.getLng() < 1.0)) {
                    person.setPosition(list.get(j).getFormatted_address());
                    ++j;
                }
            }

            MyCarePeopleFragment.updateList(this.loadCallback.fragment, this.loadCallback.context);
        }

    }
}
