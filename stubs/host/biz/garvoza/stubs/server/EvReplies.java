// Part of the local replacement servers (see LocalServers): replaces the EV charger server
// fatosEv.php that AMapEVSearchUtil and AMapEVPickerSearchUtil read. It answers from
// ev_stations.json: the stations within distance_limit km of the point long/lat (world units),
// nearest first, a page of per_page; or, with id, the station picked. The body is a 4-byte
// big-endian length, REQ_HEADER_EV of that many bytes, RES_HEADER_EV of its bodysize, then
// RES_BODY_EV_SCH of the RES_HEADER_EV's bodysize.
package biz.garvoza.stubs.server;

import biz.garvoza.newanavi.evsearch.FatosEVProtos;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class EvReplies {
    private EvReplies() {
    }

    static LocalServers.Reply search(LocalServers.Request r) {
        double lon = Places.toDegree(Integer.parseInt(r.get("long").trim()));
        double lat = Places.toDegree(Integer.parseInt(r.get("lat").trim()));
        List<Places.Station> found = new ArrayList<>();
        if (r.params.containsKey("id")) {
            for (Places.Station s : Places.STATIONS) {
                if (s.id.equals(r.get("id"))) {
                    found.add(s);
                }
            }
        } else {
            double limit = Double.parseDouble(r.get("distance_limit").trim()) * 1000;
            for (Places.Station s : Places.STATIONS) {
                if (Places.distance(lon, lat, s.lon, s.lat) <= limit) {
                    found.add(s);
                }
            }
            found.sort((a, b) -> Double.compare(Places.distance(lon, lat, a.lon, a.lat), Places.distance(lon, lat, b.lon, b.lat)));
            int perPage = Math.max(1, r.integer("per_page", 10));
            int from = Math.min(found.size(), (Math.max(1, r.integer("page", 1)) - 1) * perPage);
            found = found.subList(from, Math.min(found.size(), from + perPage));
        }

        FatosEVProtos.RES_BODY_EV_SCH.Builder body = FatosEVProtos.RES_BODY_EV_SCH.newBuilder();
        for (Places.Station s : found) {
            body.addStation(FatosEVProtos.CHARGESTATION.newBuilder()
                    .setId(s.id).setName(s.name).setSvcid(s.svcid).setSvcname(s.svcname)
                    .setAddrDoro(s.addrDoro).setAddrJibun(s.addrJibun)
                    .setCoord(FatosEVProtos.COORD.newBuilder().setX(Places.toWorld(s.lon)).setY(Places.toWorld(s.lat)))
                    .setChformatValue(s.chformat).setChtypeValue(s.chtype).setCurrentstateValue(s.currentstate)
                    .setOpentime(s.opentime).setElapsetime(s.elapsetime).setCosttype(s.costtype)
                    .setDetailinfo(s.detailinfo).setFastcnt(s.fastcnt).setSlowcnt(s.slowcnt).setMixcnt(s.mixcnt)
                    .setConcentcnt(s.concentcnt).setFchargingcnt(s.fchargingcnt).setSchargingcnt(s.schargingcnt)
                    .setDistance((int) Math.round(Places.distance(lon, lat, s.lon, s.lat))));
        }
        byte[] bodyBytes = body.build().toByteArray();
        byte[] resHeader = FatosEVProtos.RES_HEADER_EV.newBuilder().setBodysize(bodyBytes.length).build().toByteArray();
        byte[] reqHeader = FatosEVProtos.REQ_HEADER_EV.newBuilder().setBodysize(resHeader.length).build().toByteArray();
        byte[] length = ByteBuffer.allocate(4).putInt(reqHeader.length).array();
        return new LocalServers.Reply(200, "application/octet-stream", LocalServers.concat(length, reqHeader, resHeader, bodyBytes));
    }
}
