package biz.garvoza.navi.NaviDto;

/**
 * Base of every engine reply; calls with a yes/no answer return it in bSuccess.
 */
public class DtoBasicRes {
    public boolean bSuccess;
}
