/*
 * Lazily created singleton that holds the current friends twice: as an ordered list for display
 * and as a map from cid to the same objects for lookup. addAll refills both from one collection.
 */
package com.brivono.aprotect.model;

import com.brivono.aprotect.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FriendsListManager {

    private static FriendsListManager mInstance = null;

    public static FriendsListManager getInstance() {
        if (null == mInstance) {
            mInstance = new FriendsListManager();
        }
        return mInstance;
    }

    private Map<String, ResMyCarePeople> friendsMap = new HashMap<>();

    private ArrayList<ResMyCarePeople> friends = new ArrayList<>();

    public void addAll(Collection<ResMyCarePeople> friendsCP) {
        clean();
        friends.addAll(friendsCP);
        buildMap(friendsCP);
    }

    public void buildMap(Collection<ResMyCarePeople> friendsCP) {
        friendsMap.clear();

        for (ResMyCarePeople p : friendsCP) {
            // A later entry with the same cid overwrites an earlier one. For example, three people
            // with two distinct cids give a list of 3 but a map of 2.
            friendsMap.put(p.getCid(), p);
        }
    }

    public void clean() {
        friends.clear();
    }


    public ArrayList<ResMyCarePeople> getFriends() {
        return friends;
    }

    public Map<String, ResMyCarePeople> getFriendsMap() {
        return friendsMap;
    }

}
