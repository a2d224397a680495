/*
 * Gathers the partial results of one method-channel call and answers that call with their merged
 * map once enough have arrived. The caller sets resNum and the Result first, then each finished
 * sub-task calls action with its own map. Entries are merged into resMap, so a later map
 * overwrites earlier entries with the same key.
 */
package com.pelmelix.flutter.mdp_flutter_plugin;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class CollectFn {
    private int num =0;
    private int resNum =0;
    private MethodChannel.Result methodChannelResult ;
    private final HashMap<String, HashMap<String,String>> resMap=new HashMap<>();

    public void addNum() {
        this.num ++;
    }

    public int getNum() {
        return num;
    }

    public void setResNum(int resNum) {
        this.resNum = resNum;
    }

    public int getResNum() {
        return resNum;
    }
    public void setMethodChannelResult(MethodChannel.Result result){
        this.methodChannelResult = result ;
    }

    public MethodChannel.Result getMethodChannelResult() {
        return methodChannelResult;
    }

    public void setResMap(HashMap<String,HashMap<String,String>> map){
        this.resMap.putAll(map);

    }
    public HashMap<String, HashMap<String,String>> getResMap() {
        return resMap;
    }
    /**
     * With resNum 3, the first two calls only count and merge; the third makes num 3, which is at
     * least 3, and sends the combined map.
     */
    public void action(HashMap<String, HashMap<String,String>> result){
        //result success data push queue
        addNum();
        setResMap(result);
        //collect result
        if (getNum() >= getResNum()){
            Log.d("testObj",getResMap().toString());
            methodChannelResult.success(getResMap());
        }

    }
}
