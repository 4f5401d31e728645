package com.brivono.aprotect.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.server.LocationService;

import unnamed.EmergencyFragment;
import unnamed.MapFragment;
import unnamed.MyCarePeopleFragment;
import unnamed.PermissionRequest;
import unnamed.UserCenterFragment;

/**
 * The four tabs (0 care list, 1 emergency, 2 map, 3 me), all added once and shown one at a time,
 * over a bottom bar. Starts the location service once the location permissions are granted.
 */
public class MainActivity extends BaseActivity {
    /**
     * Read by MapFragment.startRefreshTimer, so it is set before the map's timer starts.
     */
    public int currentTab = 0;
    public Fragment[] fragments = new Fragment[4];
    public MapFragment mapFragment;
    public PermissionRequest permissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttonIds = {R.id.tab_care, R.id.tab_emergency, R.id.tab_map, R.id.tab_me};
        // After a restart the fragment manager has already brought the tabs back
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = manager.findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = newTab(i);
                transaction.add(R.id.main_container, fragments[i], "tab" + i);
            }
            int tab = i;
            findViewById(buttonIds[i]).setOnClickListener(v -> showTab(tab));
        }
        mapFragment = (MapFragment) fragments[2];
        mapFragment.setContext(this);
        selectTab(transaction, currentTab);

        permissionRequest = new PermissionRequest(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                (requester, deniedList, isAllGranted) -> {
                    if (isAllGranted) {
                        startService(new Intent(this, LocationService.class));
                    }
                });
        permissionRequest.request();
    }

    private Fragment newTab(int tab) {
        switch (tab) {
            case 0:
                return new MyCarePeopleFragment();
            case 1:
                return new EmergencyFragment();
            case 2:
                return new MapFragment();
            default:
                return new UserCenterFragment();
        }
    }

    public void showTab(int tab) {
        if (tab != currentTab) {
            selectTab(getSupportFragmentManager().beginTransaction(), tab);
        }
    }

    /**
     * Shows the tab, hides the others in the same transaction and runs the map's refresh timer
     * only while the map shows.
     */
    private void selectTab(FragmentTransaction transaction, int tab) {
        currentTab = tab;
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        if (tab == 2) {
            mapFragment.startRefreshTimer();
        } else {
            mapFragment.stopRefreshTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
