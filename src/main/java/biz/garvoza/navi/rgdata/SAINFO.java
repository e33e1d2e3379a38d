package biz.garvoza.navi.rgdata;

/**
 * Service area info carried by RouteGuidanceInfo; no field of it is read.
 */
public class SAINFO {
}
