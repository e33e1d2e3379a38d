package biz.garvoza.newanavi.list;

/**
 * One lab test option: its name, its explanation and its code.
 */
public class labTestItemList {

    private String name;
    private String explain;
    private String code;

    public labTestItemList(String name, String explain, String code) {
        this.name = name;
        this.explain = explain;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public String getCode() {
        return code;
    }
}
