/*
 * Holds a name, a code and an optional flag drawable; there are no setters, so all three fields
 * are set only by the constructors.
 */
package biz.garvoza.newanavi.list;

import android.graphics.drawable.Drawable;

public class counturyItemList {

    private String    name;
    private String    code;
    private Drawable flag;

    /**
     * Leaves flag null, so callers of getFlag must handle a missing drawable.
     */
    public counturyItemList(String name, String code) {
        super();
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Drawable getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public counturyItemList(String name, String code, Drawable flag) {
        super();
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

}
