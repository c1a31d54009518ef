/*
 * Models an object type keyed by room and row together, so two shelves clash only when both match;
 * size must not be null and defaults to 10.
 */
package models;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

/** A test object type with a two-field primary key. */
@PrimaryKeys({"room", "row"})
public class Shelf extends CloudDBZoneObject {
    public String room;
    public Integer row;
    @NotNull
    @DefaultValue(intValue = 10)
    public Integer size;

    public Shelf() {
        super(Shelf.class);
    }

    public Shelf(String room, Integer row, Integer size) {
        this();
        this.room = room;
        this.row = row;
        this.size = size;
    }
}
