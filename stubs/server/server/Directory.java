// Stand-in for the app's server: the communities it knows (projects, buildings, rooms and their doors), made up.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Directory {
    static JSONArray projects() {
        JSONArray projects = new JSONArray();
        String[][] names = {{"p1", "阳光花园", "13900000001"}, {"p2", "翠湖小区", "13900000002"}};
        // Each community's third-party services (name, what its page says, icon colour); 翠湖小区 has none.
        String[][][] services = {{{"家政保洁", "预约上门保洁，物业认证的家政阿姨，按小时计费。", "4CAF50"},
                {"快递代收", "快递放在物业服务中心，凭取件码到前台领取。", "2196F3"}}, {}};
        for (int i = 0; i < names.length; i++) {
            String[] n = names[i];
            JSONObject p = new JSONObject();
            p.put("uid", n[0]);
            p.put("project_name", n[1]);
            p.put("manager_phone", n[2]);
            JSONArray thirdParty = new JSONArray();
            for (String[] t : services[i]) {
                JSONObject service = new JSONObject();
                service.put("name", t[0]);
                service.put("text", t[1]);
                service.put("color", t[2]);
                thirdParty.add(service);
            }
            p.put("services", thirdParty);
            JSONArray buildings = new JSONArray();
            for (int b = 1; b <= 2; b++) {
                JSONObject building = new JSONObject();
                building.put("uid", n[0] + "b" + b);
                building.put("building_name", b + "栋");
                JSONArray rooms = new JSONArray();
                for (int r = 1; r <= 4; r++) {
                    JSONObject room = new JSONObject();
                    room.put("uid", n[0] + "b" + b + "r" + r);
                    room.put("room_name", (r <= 2 ? "1" : "2") + "0" + r + "室");
                    rooms.add(room);
                }
                building.put("rooms", rooms);
                JSONArray gates = new JSONArray();
                gates.add(gate(n[0] + "g0", n[1] + "南门"));
                gates.add(gate(n[0] + "b" + b + "g1", b + "栋单元门"));
                building.put("gates", gates);
                buildings.add(building);
            }
            p.put("buildings", buildings);
            projects.add(p);
        }
        return projects;
    }

    private static JSONObject gate(String guid, String name) {
        JSONObject g = new JSONObject();
        g.put("gate_guid", guid);
        g.put("gate_name", name);
        return g;
    }
}
