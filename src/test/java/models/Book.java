/*
 * Models an object type keyed by id, with one field for each kind of value stored, from Byte to
 * byte[]. author is mapped to the column auth_name, title must not be null but falls back to
 * "untitled", and onSale defaults to true.
 */
package models;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.Text;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.FieldMapping;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/** A test object type with a field of every supported type. */
@PrimaryKeys({"id"})
public class Book extends CloudDBZoneObject {
    public Integer id;
    @FieldMapping("auth_name")
    public String author;
    @NotNull
    @DefaultValue(stringValue = "untitled")
    public String title;
    public Double price;
    @DefaultValue(booleanValue = true)
    public Boolean onSale;
    public Byte shelf;
    public Short pages;
    public Long isbn;
    public Float rating;
    public Date published;
    public Text summary;
    public byte[] cover;

    public Book() {
        super(Book.class);
    }

    // Sets only the key, author and price; every other field stays null, so title and onSale are
    // left to their declared defaults.
    public Book(Integer id, String author, Double price) {
        this();
        this.id = id;
        this.author = author;
        this.price = price;
    }
}
