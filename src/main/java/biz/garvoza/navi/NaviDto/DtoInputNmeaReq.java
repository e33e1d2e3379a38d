/*
 * Request that carries one NMEA sentence for the InputNmea function; the no-argument constructor
 * plus the setter skip passing that code to the base class.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInputNmeaReq extends DtoBasicReq {

    public String strNmea;

    public DtoInputNmeaReq() {
    }
    public void setDtoInputNmeaReq(String strNmea) {
        this.strNmea = strNmea;
    }

    public DtoInputNmeaReq(String strNmea) {
        super(FuncType.eFuncType_InputNmea.getValue(), "InputNmea");
        this.strNmea = strNmea;
    }
}
