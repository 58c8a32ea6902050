/*
 * Finds time-series points either by tag name, meaning point id, or by thing id plus uniform code,
 * checking in-memory maps before asking IThingsPointDao. Both maps are filled once, when the
 * application is ready, from the DAO's full point list. A lookup of several names or codes answers
 * from the maps only when every one of them is found there; otherwise the DAO is queried, in
 * batches of 1000 when there are more than 1000. The maps are plain HashMaps that are written
 * during the startup load and only read after it.
 */
package com.ralmero.adapter.server.taos;

import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.timeseries.dao.IThingsPointDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class TsPointService {
    private static final Logger log = LoggerFactory.getLogger(TsPointService.class);

    /**
     * Point id to point; the startup load keeps the first point seen for each id.
     */
    private Map<String,TsPoint> tagMap=new HashMap<>();

    /**
     * Thing id to a map of uniform code to point; thing type is not part of either key.
     */
    private   Map<String,Map<String, TsPoint>> windturbineTagMap= new HashMap<>();
    @Resource
    private IThingsPointDao thingsPointDao;

    /**
     * Answers from the cache only when every requested name is cached; otherwise all names are
     * queried from the DAO.
     */
    public List<TsPoint> getTsPoint(String... tagNames) {
        List<TsPoint> selectList=new ArrayList<>();
        for(int i=0;i<tagNames.length;i++){
            if(tagMap.containsKey(tagNames[i])){
                selectList.add(tagMap.get(tagNames[i]));
            }
        }
        // An empty request fails the size check and falls through to the final branch, so the DAO
        // is called with an empty array.
        if(selectList.size()>0 && selectList.size()==tagNames.length){
            return selectList;
        }
        // 点名过多时按每批1000个分批查询
        if(tagNames.length>1000){
            // Example: 2500 names gives selectCount 2 and remainder 500, so the batches are
            // [0,1000), [1000,2000) and then the tail [2000,2500). With 2000 names the remainder
            // is 0 and no tail batch is made.
            int selectCount = tagNames.length/1000;
            int remainder = tagNames.length%1000;
            if(remainder==0){
                for(int i=0;i<selectCount;i++){
                    String[] subTagName=Arrays.copyOfRange(tagNames,1000*i,1000*(i+1));
                    List<TsPoint> subList=thingsPointDao.findTsPointByIds(subTagName);
                    selectList.addAll(subList);
                }
            }else {
                for(int i=0;i<selectCount;i++){
                    String[] subTagName=Arrays.copyOfRange(tagNames,1000*i,1000*(i+1));
                    List<TsPoint> subList=thingsPointDao.findTsPointByIds(subTagName);
                    selectList.addAll(subList);
                }
                // The tail starts at length minus remainder, which equals selectCount times 1000,
                // right where the full batches end.
                String[] lastTagName=Arrays.copyOfRange(tagNames,tagNames.length-remainder,tagNames.length);
                List<TsPoint> lastSubList=thingsPointDao.findTsPointByIds(lastTagName);
                selectList.addAll(lastSubList);
            }
        }else if(tagNames.length==1){

            // A null from findTsPointById (a failed query) is not added.
            TsPoint point=thingsPointDao.findTsPointById(tagNames[0]);
            if(point!=null){
                selectList.add(point);
            }
        }else {
            // Between 2 and 1000 names take a single DAO call, whose list replaces selectList.
            selectList=thingsPointDao.findTsPointByIds(tagNames);
        }
        return selectList;
    }

    //单一找点
    /**
     * 根据标签名查找标签
     * @param tagName
     * @return
     */
    public TsPoint getTsPoint(String tagName) {
        TsPoint tsPoint=null;
       if(tagMap.containsKey(tagName)){
           tsPoint=tagMap.get(tagName);
       }
       if(tsPoint!=null){
           return tsPoint;
       }
       // Reached only on a cache miss; the DAO's result is returned as is and may be null.
       tsPoint = thingsPointDao.findTsPointById(tagName);
        return tsPoint;
    }

    public List<TsPoint> getTsPoint(String thingsType,String thingsId,String... uniformCodes) {
        List<TsPoint> selectList=new ArrayList<>();
        Map<String, TsPoint> thingsUniformCodeMap=null;
        // Same rule as the tag lookup: the cache answers only when every code is cached.
        if(windturbineTagMap.containsKey(thingsId)){
            thingsUniformCodeMap= windturbineTagMap.get(thingsId);
        }
        if(thingsUniformCodeMap!=null){
            for(int i=0;i<uniformCodes.length;i++){
                if(thingsUniformCodeMap.containsKey(uniformCodes[i])){
                    selectList.add(thingsUniformCodeMap.get(uniformCodes[i]));
                }
            }
        }
        // An empty uniformCodes array fails this check and goes to the single DAO call below.
        if(selectList.size()>0 && selectList.size()==uniformCodes.length){
            return selectList;
        }
        // 统一编码过多时按每批1000个分批查询
        if(uniformCodes.length>1000){
            // Uses the same 1000-per-batch split as the tag-name lookup; for example, 1200 codes
            // gives one batch of 1000 and a tail of 200.
            int selectCount = uniformCodes.length/1000;
            int remainder = uniformCodes.length%1000;
            if(remainder==0){
                for(int i=0;i<selectCount;i++){
                    String[] uniformCodeArr=Arrays.copyOfRange(uniformCodes,1000*i,1000*(i+1));
                    List<TsPoint> subList=thingsPointDao.findTsPointByUniformCodes(thingsType,thingsId, uniformCodeArr);
                    selectList.addAll(subList);
                }
            }else {
                for(int i=0;i<selectCount;i++){
                    String[] uniformCodeArr=Arrays.copyOfRange(uniformCodes,1000*i,1000*(i+1));
                    List<TsPoint> subList=thingsPointDao.findTsPointByUniformCodes(thingsType,thingsId,uniformCodeArr);
                    selectList.addAll(subList);
                }
                String[] lastUniformCode=Arrays.copyOfRange(uniformCodes,uniformCodes.length-remainder,uniformCodes.length);
                List<TsPoint> lastSubList=thingsPointDao.findTsPointByUniformCodes(thingsType,thingsId,lastUniformCode);
                selectList.addAll(lastSubList);
            }
        }else {
            // Unlike the tag-name lookup, a single code has no special case; any count up to 1000
            // goes in one call.
            selectList=thingsPointDao.findTsPointByUniformCodes(thingsType,thingsId,uniformCodes);
        }
        return selectList;
    }

    //找点
    public TsPoint getTsPoint(String thingsType,String thingsId,String uniformCode) {
        TsPoint tsPoint=null;
        if(windturbineTagMap.containsKey(thingsId)){
            Map<String, TsPoint> mp = windturbineTagMap.get(thingsId);
            if(mp.containsKey(uniformCode)){
                tsPoint = mp.get(uniformCode);
            }
        }
        if(tsPoint!=null){
            return tsPoint;
        }
        List<TsPoint> list = thingsPointDao.findTsPointByUniformCodes(thingsType, thingsId, uniformCode);
        // Returns the first DAO match, or null when the DAO finds nothing.
        return list.size()>0?list.get(0):null;

    }

    //缓存所有测点
    @EventListener(ApplicationReadyEvent.class)
    public void getAllTsPointToCache() {
        // An exception stops the load midway, leaving the maps partly filled; lookups then fall
        // back to the DAO for anything missing.
        try {
            List<TsPoint> lst = thingsPointDao.getAllTsPoint();
            for (TsPoint point : lst) {
                // A duplicate id later in the list does not overwrite the earlier point.
                if (!tagMap.containsKey(point.getId())) {
                    tagMap.put(point.getId(), point);
                }
                if (!windturbineTagMap.containsKey(point.getThingId())) {
                    Map<String, TsPoint> uniformCodeMap = new HashMap<>();
                    uniformCodeMap.put(point.getUniformCode(), point);
                    windturbineTagMap.put(point.getThingId(),uniformCodeMap);
                }else {
                    Map<String, TsPoint> uniformCodeMap = windturbineTagMap.get(point.getThingId());
                    // Within a thing, the first point for a uniform code is kept and later ones
                    // with the same code are ignored.
                    if(!uniformCodeMap.containsKey(point.getUniformCode())){
                        uniformCodeMap.put(point.getUniformCode(), point);
                    }
                }
            }

        } catch (Exception ex) {
            log.error("缓存所有测点发生异常", ex);
        }
        // This line runs even when the load failed, because the catch block does not return.
        System.out.println("测点缓存完毕");
    }

}
