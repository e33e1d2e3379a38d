package biz.garvoza.navi.rgdata;

/**
 * Hi-pass lane info handed to the guidance fragments; no field of it is read.
 */
public class HIPASSINFO {
}
