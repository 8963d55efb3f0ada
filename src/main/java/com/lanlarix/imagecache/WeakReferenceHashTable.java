/*
 * Map whose values are held only through weak references, so the garbage collector may reclaim a
 * value while its key stays, and lookups prune such entries.
 */
package com.lanlarix.imagecache;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class WeakReferenceHashTable<K,V> {
	Hashtable<K, WeakReference<V>> mTable;
	
	public WeakReferenceHashTable(){
		mTable = new Hashtable<K, WeakReference<V>>();
	}
	
	public V put(K key, V value){
		WeakReference<V> old = mTable.put(key, new WeakReference<V>(value));
		return old==null? null: old.get();
	}
	
	 public V get(K key) {
	        WeakReference<V> val = mTable.get(key);
	        if(val == null){
	            return null;
	        }
	        else{
	            V ret = val.get();
	            // A cleared reference reads as absent: the stale entry is removed and null is
	            // returned, the same as for a missing key.
	            if(ret == null){
	                mTable.remove(key);
	            }
	            return ret;
	        }
	}
}
