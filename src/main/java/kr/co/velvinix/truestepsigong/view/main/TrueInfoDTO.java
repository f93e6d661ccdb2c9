/*
 * Holds the device information fields that Gson fills by matching keys to these field names; a
 * field with no matching key keeps its empty default.
 */
package kr.co.velvinix.truestepsigong.view.main;

public class TrueInfoDTO {

    public String Model = "";
    public String Serial = "";
    public String Date = "";
    public String BLE = "";
    public String CS = "";
    public String REV = "";
    public String Build = "";

}
