/*
 * Keeps pending logout requests per user id in memory and saves them across runs with Java object
 * serialization. saveRequest, removeRequest and getLogOutRequest work on the map; backup writes
 * every held MqttLogOut to one file and empties the map, and loadRequest reads the file back
 * through saveRequest. Every access except saveRequest locks on the map itself, so saveRequest
 * must be called with that lock held, as saveRequestWithLock and loadRequest do.
 */
package com.ibm.mqtt;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MqttRequestPersistence {
	private boolean isLoad = false;
	private String filePath = "";
	private final String fileName="yyedu.req.dat";

	/**
	 * Keyed by yyuid; only MqttLogOut packets are ever added, in one list per uid.
	 */
	private Map<Long, List<MqttPacket>> outstandingRequest = new HashMap<Long, List<MqttPacket>>();


	// 禁用默认构造方法
	private MqttRequestPersistence() {

	}
	
	public MqttRequestPersistence(String path) {
		this.filePath = path;
	}
	
	/**
	 * Removes only the logout entries of that packet's uid; the i-- re-checks the index after a
	 * removal shifts the list, and an emptied list stays in the map. Any other packet type is
	 * ignored, and the result is always 0.
	 */
	public int removeRequest(MqttPacket paramMqttPacket) {
		if(paramMqttPacket instanceof MqttLogOut) {
			synchronized (outstandingRequest) {
				Long id =  ((MqttLogOut)paramMqttPacket).getYyuid();
				if(id != null) {
					List list = outstandingRequest.get(id);
					for(int i = 0; list != null && i < list.size(); i++) {
						MqttPacket packet = (MqttPacket)list.get(i);
						if(packet instanceof MqttLogOut) {
							list.remove(i--);
						}
					}
				}
				Trace.print(1, "remove logout request uid: " + id);
			}
		}
		return 0;
	}
	
	/**
	 * Drops the uid's whole list; null gives -1, while an unknown uid still gives 0.
	 */
	public int removeRequest(Long yyuid) {
		if(yyuid == null) {
			return -1;
		}
		synchronized (outstandingRequest) {
			outstandingRequest.remove(yyuid);
		}
		Trace.print(1, "remove logout request uid: " + yyuid);
		
		return 0;
	}

	
	/**
	 * Builds a new list under the lock, so callers can walk it without holding the lock; the map
	 * itself is not changed.
	 */
	public List<MqttPacket> getLogOutRequest() {
		List list = new LinkedList();
		synchronized (outstandingRequest) {
			Set<Long> keys = outstandingRequest.keySet();
			for(Long id:keys) {
				List<MqttPacket> packetlist = outstandingRequest.get(id);
				if(packetlist != null) {
					for(int i = 0; i < packetlist.size(); i++) {
						MqttPacket p = packetlist.get(i);
						if(p != null && p instanceof MqttLogOut) {
							list.add(p);
						}
					}
				}
			}
		}
		
		Trace.print(2, "get logout request size: " + list.size());
		return list;
	}
	
	/**
	 * 缓存登出请求。注意：该方法未加锁
	 */
	public int saveRequest(MqttPacket paramMqttPacket) {
		if(paramMqttPacket instanceof MqttLogOut) {
			
			MqttLogOut logout = (MqttLogOut) paramMqttPacket;
			Long id = logout.getYyuid();
			if(id != null) {
				// The first request for a uid creates its list; a later one removes the logout
				// already held and appends the new one, so the newest request replaces the older.
				List<MqttPacket> list = outstandingRequest.get(id);
				if(list == null) {
					list = new LinkedList<MqttPacket>();
					list.add(logout);
					outstandingRequest.put(id, list);
				} else {
					for(int i = 0; i < list.size(); i++) {
						MqttPacket packet = list.get(i);
						if(packet instanceof MqttLogOut) {
							list.remove(packet);
						}
					}
					list.add(logout);
				}
			}
			Trace.print(1, "save logout request uid: " + id);
		}
		return 0;
	}
	
	/**
	 * 缓存登出请求
	 */
	public int saveRequestWithLock(MqttPacket paramMqttPacket) {
		synchronized (outstandingRequest) {
			return saveRequest(paramMqttPacket);
		}
	}
	
	/**
	 * 将登出信息持久化到硬盘上
	 */
	public int backup() {
		File file = null;
		
		try {
			// The file is filePath + "/" + the fixed name; unlike loadRequest, backup creates no
			// missing parent directory, and createNewFile then fails with -1.
			file = new File(filePath + "/" + fileName);
			
			if(!file.exists()) {
				
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Trace.print(4, "create new file error, path:" + filePath + ", err:" + e1.toString());
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.print(4, "create new file error, path:" + filePath + ", err:" + e.toString());
			return -1;
		}
		
		FileOutputStream outfile = null;
		
		try {
			// Opened with append false, so any earlier backup is truncated and replaced.
			outfile = new FileOutputStream(file, false);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Trace.print(4, "open file error, path:" + filePath + ", err:" + e1.toString());
			return -1;
		}
		
		int count = 0;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(outfile);
			
			synchronized (outstandingRequest) {
				// count is the number of uids, not packets: two uids with one logout each log 2.
				count = outstandingRequest.size();
				Set<Long> keys = outstandingRequest.keySet(); 
				for(Long id:keys) {
					List<MqttPacket> packetlist = outstandingRequest.get(id);
					if(packetlist != null) {
						for(int i = 0; i < packetlist.size(); i++) {
							MqttPacket p = packetlist.get(i);
							if(p != null && p instanceof MqttLogOut) {
								oos.writeObject(p);
							}
						}
					}
				}
				// Flushed, then cleared, so requests are held either in memory or in the file.
				// loadRequest puts them back.
				oos.flush();
				outstandingRequest.clear();
			}	
		} catch (IOException e) {
			e.printStackTrace();
			Trace.print(4, "write file error, path:" + filePath + ", err:" + e.toString());
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.print(4, "write file error, path:" + filePath + ", err:" + e.toString());
			return -1;
		} finally {
			try {
				outfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Trace.print(1, "backup logout request, usize:" + count);
		return 0;
	}
	
	public int loadRequest() {
		File file = null;
		
		try {
			file = new File(filePath + "/" + fileName);
			
			if(!file.exists()) {
				File parent = file.getParentFile();
				// mkdirs creates all missing ancestors, so after one success the next parent
				// already exists and the loop ends.
				while(!parent.exists()) {
					if(parent.mkdirs()) {
						parent = parent.getParentFile();
					} else {
						System.out.println("create request parent dir error, filepath:"+ filePath);
						break;
					}	
				}
				
				// For a newly created empty file, the ObjectInputStream constructor meets end of
				// file at once; that EOFException is logged, and the load returns 0 with nothing
				// added.
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Trace.print(4, "create new file error, path:" + filePath + ", err:" + e1.toString());
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.print(4, "open file error, path:" + filePath + ", err:" + e.toString());
			return -1;
		}
		
		FileInputStream infile = null;
		try {
			infile = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Trace.print(4, "open file error, path:" + filePath + ", err:" + e1.toString());
			return -1;
		}
		
		int count = 0;
		// The lock is taken before reading because saveRequest takes none itself.
		synchronized (outstandingRequest) {
			try {
				ObjectInputStream ois = new ObjectInputStream(infile);

				while(true) {
					// Reading stops at EOFException, the normal end after the last object; an
					// object of another class fails the cast and returns -1 through the generic
					// catch, keeping the entries added before it.
					MqttLogOut p = (MqttLogOut) ois.readObject();
					if(p == null) {
						break;
					}
					// Entries merge into the current map rather than replace it; a uid already
					// held gets the loaded logout in place of its own.
					this.saveRequest(p);
				}
				
			} catch (EOFException ee) {
				Trace.print(4, "the end of file, path:" + filePath + ", err:" + ee.toString());
			} catch (ClassNotFoundException cne) {
				cne.printStackTrace();
				Trace.print(4, "read file error, path:" + filePath + ", err:" + cne.toString());
				return -1;
			} catch (StreamCorruptedException sce) {
				sce.printStackTrace();
				Trace.print(4, "read file error, path:" + filePath + ", err:" + sce.toString());
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				Trace.print(4, "read file error, path:" + filePath + ", err:" + e.toString());
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				Trace.print(4, "read file error, path:" + filePath + ", err:" + e.toString());
				return -1;
			}
			
			count = this.outstandingRequest.size();
		}
		
		Trace.print(2, "load logout request, usize:" + count);
		return 0;
	}

}
