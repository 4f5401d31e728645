package unnamed;

import com.brivono.aprotect.model.response.ResApplyItem;

/**
 * The buttons of the invitation rows (MyCareAdapter), handled by AddMyCarePeopleActivity.
 */
public interface ApplyItemListener {
    void deleteApplyItem(ResApplyItem item);

    void invitePhone(String phone);

    void inviteApplyItem(ResApplyItem item);
}
