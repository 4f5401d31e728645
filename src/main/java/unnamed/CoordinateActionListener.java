package unnamed;

import com.brivono.aprotect.model.response.ResRemindCoordinate;

/**
 * The actions on a location reminder row (CoordinateAdapter), handled by
 * RemindCoordinateListActivity.
 */
public interface CoordinateActionListener {
    void onEdit(ResRemindCoordinate coordinate);

    void onDelete(ResRemindCoordinate coordinate);
}
