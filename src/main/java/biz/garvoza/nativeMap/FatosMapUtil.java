/*
 * Prepares the map resource files on disk and offers storage helpers. MapResourceCopy stores the
 * storage and NAND paths in static fields. It then lets checkMapResource delete resource files
 * whose version changed, and copies each bundled asset under assets/map into STORAGE_PATH/res,
 * skipping targets that already exist, so only deleted or missing files get written. The bundled
 * res.json version list is kept on disk under the name res.png and compared against the assets on
 * the next run. MapResourceInit depends on MapResourceCopy having run, because it passes those
 * static paths on; the remaining methods read raw resources, probe external storage and mount
 * points, and delete the update folder.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Util for Native Map
 */
public class FatosMapUtil {
    public static final String TAG = "FatosMapUtil";
    /**
     * Root that every path below is appended to; set by MapResourceCopy, so the path-building
     * methods expect that call first.
     */
    public static String STORAGE_PATH = "";
    /**
     * Set together with STORAGE_PATH by MapResourceCopy and only passed on by MapResourceInit.
     */
    public static String NAND_PATH = "";
    /**
     * Folder under STORAGE_PATH that removeDataUpdateDir deletes when given a null path.
     */
    public static String UPDATE_PATH = "/data/update";
    /**
     * Folder under STORAGE_PATH for map resources: copyAssetMapResource writes here, and
     * checkMapResource and the clear methods delete from here.
     */
    public static String TARGET_PATH = "/res";
    /**
     * Folder under STORAGE_PATH that receives the voice database from copyAssetVoiceResource; no
     * version check deletes anything here.
     */
    public static String TARGET_MAP_PATH = "/data";
    /**
     * Folder under STORAGE_PATH that copyAssetInfoFiles writes into.
     */
    public static String INFO_PATH = "/info";
    /**
     * Asset subfolder that every copy method and readAssetResVersion read from.
     */
    public static final String ASSET_MAP_PATH = "map";

    /**
     * Key of the first storage root found by getAllStorageLocations, also the prefix of the
     * numbered keys from the third root on.
     */
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     * Returns the descriptor of a raw resource; nothing here closes it, so the caller owns it.
     */
    public static AssetFileDescriptor GetRawResourceFile(Context context, int id) {
        return context.getResources().openRawResourceFd(id);
    }

    /**
     * Reads a raw resource as UTF-8 and joins its lines without any separator, since line breaks
     * are dropped rather than replaced; returns an empty string for an empty resource or a failed
     * read, the failure only being printed.
     */
    public static String GetRawResourceJson(Context context, int id) {
        String str = "";
        try {
            InputStream inputStream = context.getApplicationContext().getResources().openRawResource(id);
            if (inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    str += line;
                }
                reader.close();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Order matters: the paths are stored first because every later call builds paths from them,
     * and the version check runs before the copies.
     */
    public static void MapResourceCopy(Context context, String storagePath, String NandPath){
        STORAGE_PATH = storagePath;
        NAND_PATH = NandPath;

        // A copy skips any target that already exists, so only files deleted here, or never
        // present, receive the new asset content.
        checkMapResource(context);

        // Each call copies assets/map/<first name> to res/<second name> only when the second is
        // absent; a failed copy is not reported to the caller.
        copyAssetMapResource(context, "carvata.png", "carvata.tex");
        copyAssetMapResource(context, "carvata.json", "carvata.dat");
        copyAssetMapResource(context, "Carvata_Mini_Sphere.png", "Carvata_Mini_Sphere.tex");

        // service type 12 uses its own pin images and voice database
        ANaviApplication app = (ANaviApplication)context.getApplicationContext();
        // Both branches write pin.tex and pin.dat, which is why the Pin and Pin_Hynix checks in
        // checkMapResource guard the same two files under opposite service-type conditions.
        if( ANaviApplication.getRoutePathInfo().m_nServiceType == 12 ){
            copyAssetMapResource(context, "pin_hynix.png", "pin.tex");
            copyAssetMapResource(context, "pin_hynix.json", "pin.dat");
            // This goes to the data folder, which neither checkMapResource nor clearMapResource
            // touch, so once present the file is kept across runs.
            copyAssetVoiceResource( context, "voice-4_0_20180813.db", "voice-4_0_20180813.db" );
        }else{
            copyAssetMapResource(context, "pin.png", "pin.tex");
            copyAssetMapResource(context, "pin.json", "pin.dat");
        }

        ANaviApplication app2 = (ANaviApplication)context.getApplicationContext();
        // Only service type 18 gets this icon sheet; checkMapResource clears it under the same
        // condition.
        if( ANaviApplication.getRoutePathInfo().m_nServiceType == 18 ){
            copyAssetMapResource(context, "logisall_map_icon.png", "logisall_map.tex");
            copyAssetMapResource(context, "logisall_map_icon.json", "logisall_map.dat");
        }

        copyAssetMapResource(context, "scale_bg.png", "scale_bg.tex");
        copyAssetMapResource(context, "FatosMapR18.ffr", "FatosMapR18.ffr");
        copyAssetMapResource(context, "mapcenter.png", "mapcenter.tex");

        copyAssetMapResource(context, "icopoi.r01.ttf", "icopoi.ttf");
        copyAssetMapResource(context, "fatos_tbt_v0.6.ttf", "fatos_tbt.ttf");

        copyAssetMapResource(context, "pin_ev.png", "pin_ev.tex");
        copyAssetMapResource(context, "pin_ev.json", "pin_ev.dat");

        copyAssetMapResource(context, "sdi_res.png", "sdi_res.tex");
        copyAssetMapResource(context, "sdi_res.json", "sdi_res.dat");
        copyAssetMapResource(context, "san_review.png", "san_review.tex");
        copyAssetMapResource(context, "san_review.json", "san_review.dat");

        copyAssetMapResource(context, "symbolday.png", "symbolday.tex");
        copyAssetMapResource(context, "symbolday.json", "symbolday.dat");
        copyAssetMapResource(context, "symbolnight.png", "symbolnight.tex");
        copyAssetMapResource(context, "symbolnight.json", "symbolnight.dat");
        copyAssetMapResource(context, "firefighting.png", "firefighting.tex");
        copyAssetMapResource(context, "firefighting.json", "firefighting.dat");


        copyAssetMapResource(context, "roadsymbol.png", "roadsymbol.tex");
        copyAssetMapResource(context, "roadsymbol.json", "roadsymbol.dat");

        copyAssetMapResource(context, "mini_tbt.png", "mini_tbt.tex");
        copyAssetMapResource(context, "mini_tbt.json", "mini_tbt.dat");

        copyAssetMapResource(context, "map_tooltip.png", "map_tooltip.tex");
        copyAssetMapResource(context, "map_tooltip.json", "map_tooltip.dat");

        // Copied last, under the name res.png: this is the bundled version list that
        // readDiskResVersion reads on the next run. checkMapResource deletes it whenever any item
        // was cleared, so the new list is written then; otherwise the old file stays.
        copyAssetMapResource(context, "res.json", "res.png");
    }

    /**
     * Hands the static paths set by MapResourceCopy and the font file name to NativeNavi, so
     * MapResourceCopy must run first.
     */
    public static void MapResourceInit(){
        NativeNavi.nativeMapInitResource(STORAGE_PATH, NAND_PATH, "FatosMapR18.ffr");
    }

    /**
     * Compares the disk version list (res.png) with the bundled res.json and deletes the files of
     * every listed item whose version differs or is missing on disk. With no disk list at all, the
     * whole res folder is emptied instead, so every later copy writes fresh files.
     */
    public static void checkMapResource(Context context){

        String nDiskRes = readDiskResVersion(context);

        if( nDiskRes == null ){
            clearMapResource(context);
            return;
        }

        // Set when any item's files were deleted, so the disk version list is deleted too and the
        // final copy in MapResourceCopy rewrites it.
        boolean clearResList = false;
        String nAssetRes = readAssetResVersion(context);

        JSONArray assetRes;
        JSONArray diskRes;

        try {
            assetRes = new JSONArray(nAssetRes);
            diskRes = new JSONArray(nDiskRes);

            // Example: an asset entry Name "EV", Major 2, Minor 1 against a disk entry Major 2,
            // Minor 0 makes checkResItem return true, so pin_ev.dat and pin_ev.tex are deleted and
            // the flag is set.
            for(int i=0;i<assetRes.length();i++){
                JSONObject assetObjct = assetRes.getJSONObject(i);

                String strName = assetObjct.getString("Name");
                int nMajor = assetObjct.getInt("Major");
                int nMinor = assetObjct.getInt("Minor");

                // Unchanged items are skipped; names with no case below are ignored.
                if(checkResItem(diskRes, strName, nMajor, nMinor) == false ){
                    continue;
                }

                // Every case deletes only files that MapResourceCopy writes, so they come back
                // from the assets later in the same run.
                switch( strName ){
                    case "EV" :
                        clearMapResourceFile(context, "pin_ev.dat");
                        clearMapResourceFile(context, "pin_ev.tex");
                        clearResList = true;
                        break;
                    case "Carvara" :
                        clearMapResourceFile(context, "carvata.dat");
                        clearMapResourceFile(context, "carvata.tex");
                        clearMapResourceFile(context, "Carvata_Mini_Sphere.tex");
                        clearResList = true;
                        break;
                    // Only the entry matching the current service type may delete pin.tex and
                    // pin.dat, so a version change of the sheet not in use leaves the files in
                    // place.
                    case "Pin" : {
                        ANaviApplication app = (ANaviApplication)context.getApplicationContext();
                        if( ANaviApplication.getRoutePathInfo().m_nServiceType != 12 ){
                            clearMapResourceFile(context, "pin.tex");
                            clearMapResourceFile(context, "pin.dat");
                            clearResList = true;
                        }
                        break;
                    }
                    case "Pin_Hynix" : {
                        ANaviApplication app = (ANaviApplication)context.getApplicationContext();
                        if( ANaviApplication.getRoutePathInfo().m_nServiceType == 12 ){
                            clearMapResourceFile(context, "pin.tex");
                            clearMapResourceFile(context, "pin.dat");
                            clearResList = true;
                        }
                        break;
                    }
                    case "Logisall" : {
                        ANaviApplication app = (ANaviApplication)context.getApplicationContext();
                        if( ANaviApplication.getRoutePathInfo().m_nServiceType == 18 ){
                            clearMapResourceFile(context, "logisall_map.tex");
                            clearMapResourceFile(context, "logisall_map.dat");
                            clearResList = true;
                        }
                        break;
                    }
                    case "ScaleBar" :
                        clearMapResourceFile(context, "scale_bg.tex");
                        clearResList = true;
                        break;
                    case "IcoPOI" :
                        clearMapResourceFile(context, "icopoi.ttf");
                        clearResList = true;
                        break;
                    case "MapFont" :
                        clearMapResourceFile(context, "FatosMapR18.ffr");
                        clearResList = true;
                        break;
                    case "MapTooltip" :
                        clearMapResourceFile(context, "map_tooltip.tex");
                        clearMapResourceFile(context, "map_tooltip.dat");
                        clearResList = true;
                        break;
                    case "MapCenter" :
                        clearMapResourceFile(context, "mapcenter.tex");
                        clearResList = true;
                        break;
                    case "TBTFont" :
                        clearMapResourceFile(context, "fatos_tbt.ttf");
                        clearResList = true;
                        break;
                    // With no break, a changed SDI entry also deletes the SAN files and sets the
                    // flag through the SAN case.
                    case "SDI" :
                        clearMapResourceFile(context, "sdi_res.tex");
                        clearMapResourceFile(context, "sdi_res.dat");
                    case "SAN" :
                        clearMapResourceFile(context, "san_review.tex");
                        clearMapResourceFile(context, "san_review.dat");
                        clearResList = true;
                        break;
                    // With no break, a changed SymbolDay entry also deletes the night symbol files
                    // and sets the flag through the SymbolNight case.
                    case "SymbolDay" :
                        clearMapResourceFile(context, "symbolday.tex");
                        clearMapResourceFile(context, "symbolday.dat");
                    case "SymbolNight" :
                        clearMapResourceFile(context, "symbolnight.tex");
                        clearMapResourceFile(context, "symbolnight.dat");
                        clearResList = true;
                        break;
                    case "FireFighting" :
                        clearMapResourceFile(context, "firefighting.tex");
                        clearMapResourceFile(context, "firefighting.dat");
                        clearResList = true;
                        break;
                    case "RoadSymbol" :
                        clearMapResourceFile(context, "roadsymbol.tex");
                        clearMapResourceFile(context, "roadsymbol.dat");
                        clearResList = true;
                        break;
                    case "MiniTBT" :
                        clearMapResourceFile(context, "mini_tbt.tex");
                        clearMapResourceFile(context, "mini_tbt.dat");
                        clearResList = true;
                        break;
                }
            }
        }
        catch (JSONException e) {
            // A malformed list stops the loop; items already handled stay deleted, and the flag
            // still decides whether res.png is removed.
            e.printStackTrace();
        }

        if(clearResList == true )
            clearMapResourceFile(context, "res.png");
    }

    /**
     * Returns true when strName needs refreshing: it is absent from the disk list, its major or
     * minor differs, or an entry read before the match is malformed. Only the first disk entry
     * with that name is compared. Example: disk Major 3 Minor 2 against asset 3 and 2 gives false;
     * against 3 and 1 gives true.
     */
    public static boolean checkResItem(JSONArray diskRes, String strName, int nMajor, int nMinor){

        boolean bUpdate = true;

        for(int i=0;i<diskRes.length();i++) {

            try {
                JSONObject diskObjct = diskRes.getJSONObject(i);

                String strDiskName = diskObjct.getString("Name");

                if(strName.equals(strDiskName) == false){
                    continue;
                }

                int nDiskMajor = diskObjct.getInt("Major");
                int nDiskMinor = diskObjct.getInt("Minor");

                if( nDiskMajor != nMajor ){
                    bUpdate = true;
                }
                else if( nDiskMinor != nMinor ){
                    bUpdate = true;
                }
                else{
                    bUpdate = false;
                }

                break;

            } catch (JSONException e) {
                // Any unreadable entry ends the search and counts as changed, even if the matching
                // entry comes later.
                e.printStackTrace();
                bUpdate = true;
                break;
            }
        }

        return bUpdate;
    }

    /**
     * Deletes each entry directly inside the res folder; a missing folder yields null and nothing
     * happens.
     */
    public static void clearMapResource(Context context){
        File targetDir = new File(STORAGE_PATH + TARGET_PATH);
        File[] files = targetDir.listFiles();
        if(files != null) {
            for(int i = 0 ; i < files.length ; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Deletes one file in the res folder if it is present.
     */
    public static void clearMapResourceFile(Context context, String strfile){
        File file = new File(STORAGE_PATH + TARGET_PATH + "/" + strfile);
        if( file.exists() ){
            file.delete();
        }
    }

    /**
     * Copies a bundled asset into the info folder, always replacing an existing target, unlike
     * copyAssetMapResource. An IOException ends the copy with no report.
     */
    public static void copyAssetInfoFiles(Context context, String strfile, String strTarget){

        InputStream in = null;
        OutputStream out = null;

        try {
            File directory = new File(STORAGE_PATH + INFO_PATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            in = context.getResources().getAssets().open(ASSET_MAP_PATH + "/" + strfile);
            // The existing file is deleted before the stream opens, so the new content never mixes
            // with the old.
            File outFile = new File(STORAGE_PATH + INFO_PATH + "/", strTarget);
            if( outFile.exists() ){
                outFile.delete();
            }
            out = new FileOutputStream(outFile);
            copyFile(in, out);

        } catch(IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Copies a bundled asset into the res folder unless the target already exists, so freshness
     * depends on checkMapResource having deleted stale files. The asset is opened first, so a
     * missing asset lands in the catch before any target is created.
     */
    public static void copyAssetMapResource(Context context, String strfile, String strTarget){

        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {

            File directory = new File(STORAGE_PATH + TARGET_PATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            in = context.getResources().getAssets().open(ASSET_MAP_PATH + "/" + strfile);
            outFile = new File(STORAGE_PATH + TARGET_PATH + "/", strTarget);

            if(outFile.exists() ){
                // The early return still runs the finally block, which closes the asset stream
                // already opened.
                return;
            }

            out = new FileOutputStream(outFile);
            copyFile(in, out);

        } catch(IOException e) {
            // An incomplete target would otherwise count as current on the next run.
            if (out != null) {
                outFile.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Works like copyAssetMapResource but writes into the data folder; an existing target is never
     * replaced by this method.
     */
    public static void copyAssetVoiceResource(Context context, String strfile, String strTarget){

        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {

            File directory = new File(STORAGE_PATH + TARGET_MAP_PATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            in = context.getResources().getAssets().open(ASSET_MAP_PATH + "/" + strfile);
            outFile = new File(STORAGE_PATH + TARGET_MAP_PATH + "/", strTarget);

            if(outFile.exists() ){
                return;
            }

            out = new FileOutputStream(outFile);
            copyFile(in, out);

        } catch(IOException e) {
            // An incomplete target would otherwise count as current on the next run.
            if (out != null) {
                outFile.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * True when external storage is mounted, including read-only mounts.
     */
    public static boolean isAvailable() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = true;
        }
        return result;
    }

    /**
     * Unlike isAvailable, a read-only mount counts as not writable here.
     */
    public static boolean isWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSdCardPath() {
        // The trailing slash lets callers append a file name directly.
        return  Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Copies in 1 MiB chunks until end of stream; it closes neither stream, so the callers do.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads the bundled res.json whole, one byte at a time through a buffer, and decodes it with
     * the platform default charset; returns null if the asset cannot be read.
     */
    public static String readAssetResVersion(Context context){

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(context.getResources().getAssets().open(ASSET_MAP_PATH + "/" + "res.json"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int data = bis.read();
            while(data != -1){
                baos.write((byte)data);
                data = bis.read();
            }

            return baos.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
        return null;
    }

    /**
     * Reads the version list written from res.json on an earlier run; a missing file returns null,
     * which makes checkMapResource empty the whole res folder.
     */
    public static String readDiskResVersion(Context context){
        BufferedInputStream bis = null;

        try {
            File file = new File(STORAGE_PATH + TARGET_PATH + "/res.png");
            if( !file.exists() ){
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int data = bis.read();
            while(data != -1){
                baos.write((byte)data);
                data = bis.read();
            }

            return baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }

        return null;
    }

    /**
     * A null path means STORAGE_PATH + UPDATE_PATH. Recurses into subfolders, then deletes the
     * folder itself. An empty or unlistable folder passed in returns early and is left in place;
     * empty subfolders are deleted by their parent.
     */
    public static void removeDataUpdateDir(String path) {

        if( path == null ) {
            path = STORAGE_PATH + UPDATE_PATH;
        }

        File zipFile = new File(path);

        File[] files = zipFile.listFiles();
        if(files == null || files.length < 1) {
            return;
        }

        for (File file : files) {
            if ( file.isDirectory() ) {
                // Recursion empties and removes a non-empty subfolder, so the delete below then
                // finds it gone; for files and empty subfolders, that delete does the work.
                removeDataUpdateDir(file.getAbsolutePath());
            }
            file.delete();
        }

        // remove a folder
        zipFile.delete();
    }

    /**
     * Lists storage roots keyed sdCard, externalSdCard, then sdCard_2, sdCard_3 and so on. A path
     * is kept only if it appears both as a vold block-device mount in /proc/mounts and as a
     * dev_mount entry in /system/etc/vold.fstab, and is an existing, writable folder. /mnt/sdcard
     * is seeded into both lists, so it passes whenever it qualifies. When nothing qualifies, the
     * external storage directory is returned under sdCard.
     */
    public static Map<String, File> getAllStorageLocations() {

        Map<String, File> map = new HashMap<>(10);

        List<String> mMounts = new ArrayList<>(10);
        List<String> mVold = new ArrayList<>(10);
        mMounts.add("/mnt/sdcard");
        mVold.add("/mnt/sdcard");

        Scanner scanner = null;
        try {
            File mountFile = new File("/proc/mounts");
            if(mountFile.exists()) {
                scanner = new Scanner(mountFile);
                while(scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if(line.startsWith("/dev/block/vold/")) {
                        String [] lineElements = line.split(" ");
                        // The mount point is the second space-separated field; any exception,
                        // including one from a short line, ends the scan and keeps what was
                        // gathered.
                        String element = lineElements[1];

                        // don't add the default mount path
                        // it's already in the list.
                        if(!element.equals("/mnt/sdcard"))
                            mMounts.add(element);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null)
                scanner.close();
        }

        try {
            File voldFile = new File("/system/etc/vold.fstab");
            if(voldFile.exists()) {
                scanner = new Scanner(voldFile);
                while(scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if(line.startsWith("dev_mount")) {
                        String[] lineElements = line.split(" ");
                        // The third field holds the mount point; anything from a colon on is cut
                        // off.
                        String element = lineElements[2];

                        if(element.contains(":"))
                            element = element.substring(0, element.indexOf(":"));

                        if (!element.equals("/mnt/sdcard"))
                            mVold.add(element);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null)
                scanner.close();
        }

        // Keeps only mounts also listed in the fstab; i-- rechecks the element that shifts into
        // the removed slot. Example: mounts [/mnt/sdcard, /x] with fstab list [/mnt/sdcard]
        // removes /x at i=1, i drops to 0, and the loop ends.
        for(int i=0;i<mMounts.size();i++) {
            String mount = mMounts.get(i);
            if(!mVold.contains(mount))
                mMounts.remove(i--);
        }
        mVold.clear();

        List<String> mountHash = new ArrayList<>(10);

        for(String mount : mMounts) {
            File root = new File(mount);
            if(root.exists() && root.isDirectory() && root.canWrite()) {
                File[] list = root.listFiles();
                // Signature of the folder's listing, one name hash and length per entry, so the
                // same storage reached through two paths is stored only once.
                String hash = "[";
                if(list != null) {
                    for(File f : list) {
                        hash += f.getName().hashCode()+":"+f.length() + ", ";
                    }
                }
                hash += "]";
                if(!mountHash.contains(hash)) {
                    // The key comes from the current map size: 0 gives sdCard, 1 gives
                    // externalSdCard, and 2 gives sdCard_2.
                    String key = SD_CARD + "_" + map.size();
                    if(map.size() == 0) {
                        key = SD_CARD;
                    } else if(map.size() == 1) {
                        key = EXTERNAL_SD_CARD;
                    }
                    mountHash.add(hash);
                    map.put(key, root);
                }
            }
        }

        mMounts.clear();

        if(map.isEmpty()) {
            map.put(SD_CARD, Environment.getExternalStorageDirectory());
        }
        return map;
    }
}
