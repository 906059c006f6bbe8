package com.brimetix.littlesnail.others;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.main.beans.MainData;

/**
 * Stores the fresh_data result where the screens read it: the whole result under
 * "key_normal_blue" and the default room under "def_room" (JSON) and "def_room_*" (one value each,
 * of the type its readers cast to). With no room bound every room value is cleared, so screens
 * see "no room". "face_num" is left to MainActivity, which compares the old count with the new.
 */
public class MainDataCache {

    public static void save(MainData data) {
        if (data == null) {
            return;
        }
        LSSpUtil.put("key_normal_blue", NetDataFormat.toJSONString(data));
        LSSpUtil.put("show_eyelock", data.isShow_eyelock());

        MainData.Room room = data.getDef_room();
        boolean hasRoom = room != null && room.getUid() != null && room.getUid().length() > 0;
        if (!hasRoom) {
            room = new MainData.Room();
        }
        LSSpUtil.put("def_room", hasRoom ? NetDataFormat.toJSONString(room) : "");
        LSSpUtil.put("def_room_uid", text(room.getUid()));
        LSSpUtil.put("def_room_name", text(room.getProject_name()) + text(room.getBuilding_name()) + text(room.getRoom_name()));
        LSSpUtil.put("def_room_dnd", text(room.getDnd()));
        LSSpUtil.put("def_room_accredit", text(room.getAccredit()));
        LSSpUtil.put("def_room_ur_id", text(room.getUr_id()));
        LSSpUtil.put("def_room_transfer_phone", text(room.getTransfer_phone()));
        LSSpUtil.put("def_room_face_mode", room.getFace_mode());
        LSSpUtil.put("def_room_face_expire_time", room.getFace_expire_time());
        LSSpUtil.put("def_room_face_video_url", text(room.getFace_video_url()));
        LSSpUtil.put("def_room_face_config", room.getFace_config() == null ? "" : room.getFace_config().toJSONString());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
