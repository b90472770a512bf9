/*
 * Keeps the question lists for the WenWen, BBS and Baike tabs in memory, backed by
 * SerializableCache, plus one shared list that callers read. qlistsTemp is static and a holder
 * class gives a single instance, so every caller works on the same lists. save caches a list and,
 * for the three tab names, copies it into both the shared list and that tab's list. setQList
 * rebuilds the shared list for a tab, reusing the tab list when the tag is unchanged and reading
 * the cache otherwise.
 */
package com.torvero.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QKeyList implements Serializable {

	/**
	 * 每次更新都更新全局变量qlistsTemp中的数据
	 */
	public static List<QItem> qlistsTemp=new ArrayList<QItem>();
	/*当前的标签数据*/
	public List<QItem> qlistsTemp_wenwen=new ArrayList<QItem>();
	public List<QItem> qlistsTemp_bbs=new ArrayList<QItem>();
	public List<QItem> qlistsTemp_baike=new ArrayList<QItem>();
	/**
	 * Tag last passed to setQList for WenWen; a matching tag lets setQList reuse qlistsTemp_wenwen
	 * without reading the cache.
	 */
	public String currentWenWenTag="wenwen_all";
	/**
	 * Starts empty, so the first BBS call with a non-empty tag reads the cache.
	 */
	public String currentBBSTag="";

	
	private  QKeyList() {
    }
	
	public static  QKeyList getInstance() {
        return KeyListHoler.INSTANCE;
    }
	
    /**
     * The JVM initializes this class, and so builds the instance, once, on the first getInstance
     * call.
     */
    private static class KeyListHoler {
        static final QKeyList INSTANCE = new QKeyList();
    }
     
    /**反序列化时返回单例*/  
    @SuppressWarnings("unused")  
    private Object readResolve() {
        return getInstance();
    }
    
    
    /*保存列表数据*/
    public  void save(String cname,String tag,List<QItem> list)
    {
    	// A null tag or list does nothing. Any other cname is cached but leaves every in-memory
    	// list as it is.
    	if(tag!=null){
    		if(list!=null){
    			
    			
    			SerializableCache.saveQCache(cname,tag,list);
    			if(cname.equals("WenWen")){
    				this.qlistsTemp.clear();
    				// The elements are copied rather than the list, so clearing qlistsTemp later
    				// in setQList does not empty the tab list.
    				this.qlistsTemp.addAll(list);
    				this.qlistsTemp_wenwen.clear();
    				this.qlistsTemp_wenwen.addAll(this.qlistsTemp);
    			}
    			if(cname.equals("BBS")){
    				this.qlistsTemp.clear();
    				this.qlistsTemp.addAll(list);
    				this.qlistsTemp_bbs.clear();
    				this.qlistsTemp_bbs.addAll(qlistsTemp);
    			}
    			if(cname.equals("Baike")){
    				this.qlistsTemp.clear();
    				this.qlistsTemp.addAll(list);
    				this.qlistsTemp_baike.clear();
    				this.qlistsTemp_baike.addAll(qlistsTemp);
    			}
    			
    		}			
    	}
    }
    	
    
    /*读取列表数据*/
    public List<QItem>  get(String cname,String tag)
    {
    	return SerializableCache.loadQCache(cname,tag);
    }
 
    
	public void clear()
	{
		
	}
		
	
	/*list 的大小*/
    public int size()
    {
    	return qlistsTemp!=null?qlistsTemp.size():0;
    }
    
	
	/**获取缓存中最小的一个问题id
	 * */
	public int getOldestQId()
	{
		List<QItem> qlist_tmp=this.qlistsTemp;
		int id=0;
		int size=qlist_tmp.size();
		if(size>0){
			// Reads the last entry, so the id is the oldest only while the list keeps the oldest
			// at the end; an empty list gives 0.
			id=qlist_tmp.get(size-1).getQId();
		}
		return id;
	}
	
	/**获取缓存中最小的时间戳
	 * */
	public long getOldestQ_Time()
	{
		List<QItem> qlist_tmp=this.qlistsTemp;
		long ltime=0;
		int size=qlist_tmp.size();
		if(size>0){
			ltime=qlist_tmp.get(size-1).getLastTime();
		}
		return ltime;
	}

	
	
	public List<QItem>  getQListTmep(String cname)
	{
		// Any other name gives null, and a null cname throws NullPointerException.
		return cname.equals("WenWen")?this.qlistsTemp_wenwen:
			  (cname.equals("BBS")? this.qlistsTemp_bbs:
				  (cname.equals("Baike")? this.qlistsTemp_baike:null));
	}
	
	
	/**设置全局变量list数据
	 * */
	public void setQList(String cname,String ctag)
	{
		// The shared list is emptied first, so a cname other than the three tabs, or a cache miss,
		// leaves it empty. Example: with currentWenWenTag "wenwen_all" and ten items in
		// qlistsTemp_wenwen, setQList("WenWen","wenwen_all") copies those ten without reading the
		// cache.
		this.qlistsTemp.clear();
		if(cname.equals("WenWen")){
			if(!this.currentWenWenTag.equals(ctag)){
				List<QItem> list=this.get(cname, ctag);
				if(list!=null){
					this.qlistsTemp_wenwen.clear();
					this.qlistsTemp_wenwen.addAll(list);
					this.qlistsTemp.addAll(list);
				}
			}else{
				if(qlistsTemp_wenwen!=null && qlistsTemp_wenwen.size()>0){
					this.qlistsTemp.addAll(qlistsTemp_wenwen);
				}else{
					List<QItem> list=this.get(cname, ctag);
					if(list!=null){
						this.qlistsTemp_wenwen.clear();
						this.qlistsTemp_wenwen.addAll(list);
						this.qlistsTemp.addAll(list);
					}
				}
			}
			this.currentWenWenTag=ctag;
		}else if(cname.equals("BBS")){
			if(!this.currentBBSTag.equals(ctag)){
				List<QItem> list = this.get(cname, ctag);
				if(list!=null){
					this.qlistsTemp_bbs.clear();
					this.qlistsTemp_bbs.addAll(list);
					this.qlistsTemp.addAll(list);
				}
			}else{
				if(qlistsTemp_bbs!=null && qlistsTemp_bbs.size()>0){
					this.qlistsTemp.addAll(qlistsTemp_bbs);
				}else{
					List<QItem> list = this.get(cname, ctag);
					if(list!=null){
						this.qlistsTemp_bbs.clear();
						this.qlistsTemp_bbs.addAll(list);
						this.qlistsTemp.addAll(list);
					}
				}
			}
			this.currentBBSTag=ctag;
		}
		
		/*百科没有添加标签*/
		if(cname.equals("Baike")){
			// Baike ignores the tag when reusing its list; the tag is only used for the cache
			// read.
			if(qlistsTemp_baike!=null && qlistsTemp_baike.size()>0){
				this.qlistsTemp.addAll(qlistsTemp_baike);
			}else{
				List<QItem> list=this.get(cname, ctag);
				if(list!=null){
					this.qlistsTemp_baike.addAll(list);
					this.qlistsTemp.addAll(list);
				}
			}
		}
	}
	
	
	/**获取全局变量List
	 * */
	public List<QItem> getQList()
	{
		return this.qlistsTemp;
	}
	
	
	/**添加一条问题的信息
	 * */
	public void  addItem(QItem qi)
	{
		if(qlistsTemp!=null){
			qlistsTemp.add(qi);
		}else{
			qlistsTemp=new ArrayList<QItem>();
			qlistsTemp.add(qi);
		}
		// The list is sorted again with SortByReplyTime after every insert, so its order follows
		// that comparator, not the order of insertion.
		Collections.sort(qlistsTemp, new SortByReplyTime());
	}
	
	
	public void  addItem(QItem qi,String cname,String tag)
	{
		// When the cache holds a list for cname and tag, the item goes there and save stores it
		// back; for the three tab names save also makes it the shared list.
		List<QItem> list=get(cname, tag);
		if(list!=null){
			list.add(qi);
			Collections.sort(list, new SortByReplyTime());
			save(cname, tag, list);
		}else{
			if(qlistsTemp!=null){
				qlistsTemp.add(qi);
			}else{
				qlistsTemp=new ArrayList<QItem>();
				qlistsTemp.add(qi);
			}
			Collections.sort(qlistsTemp, new SortByReplyTime());
		}
	}
	
	
}
