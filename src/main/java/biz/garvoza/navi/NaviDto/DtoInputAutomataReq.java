/*
 * Request for the InputAutomata function, carrying an input type, a code and a key state alongside
 * that function's code and name.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInputAutomataReq extends DtoBasicReq {

    public enum InputType{
        Backspace(0),
        AddStroke(1),
        DoubleConsonant(2),
        Automata(3);

        private final int value;

        InputType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A plain int; InputType.getValue() supplies the codes 0 to 3, but nothing here checks that
     * the value is one of them.
     */
    public int nType;
    public int nCode;
    public int nKeyState;

    public DtoInputAutomataReq(int nType, int nCode, int nKeyState){
        super(FuncType.eFuncType_InputAutomata.getValue(), "InputAutomata");
        this.nType = nType;
        this.nCode = nCode;
        this.nKeyState = nKeyState;
    }

}
