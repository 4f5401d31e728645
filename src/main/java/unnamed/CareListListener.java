package unnamed;

import com.brivono.aprotect.model.response.ResCareList;

/**
 * The buttons of a care list row (CareListAdapter), handled by FriendsPermissionActivity.
 */
public interface CareListListener {
    void onHideClick(ResCareList resCareList);

    void onDeleteClick(ResCareList resCareList);
}
