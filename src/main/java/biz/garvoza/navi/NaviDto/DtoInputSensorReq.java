/*
 * Engine request InputSensor that passes a single float heading, fHeading, to the engine.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInputSensorReq extends DtoBasicReq {

    public float fHeading;

    public DtoInputSensorReq(float fHeading) {
        super(FuncType.eFuncType_InputSensor.getValue(), "InputSensor");
        this.fHeading = fHeading;
    }
}
