/*
 * Runs as a background worker that drains a queue of requests and keeps the shared GlobalData in
 * step with private app files: ELRs, access points, hazards, regions and update records. It also
 * builds a word index for text search and can delete every file. Public methods only append to the
 * queue under this instance's monitor, and run() polls the queue, so requests execute one at a
 * time in submission order on run()'s thread. Each data file is a sequence of Java-serialized
 * objects wrapped in AES/CBC. The AES key lives in its own file, encrypted with a pass-phrase key,
 * so setDesSecret must be called before any request that opens a data file.
 */
package com.bridenor.accesspoints;

import android.content.Context;
import android.util.Log;

import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Implements Runnable so the owner can start run() on a dedicated thread. The instance itself is
 * the monitor for the queue and for the notify in run().
 */
public class StorageMonitor implements Runnable {
	private static final String UPDATE_FILENAME = "updateddata";
	private static final String KEY_FILENAME = "keydata";
	private static final String REGIONS_FILENAME = "regiondata";
	private static final String POINTS_FILENAME = "pointdata";
	private static final String HAZARDS_FILENAME = "hazarddata";
	private static final String ELR_FILENAME = "elrdata";
	private static final String LOG_HEADER = "StorageMonitor";
	/**
	 * Milliseconds run() sleeps after finding the queue empty before it checks again.
	 */
	private static final long SLEEP_TIME = 50;
	
	/**
	 * Each constant is handled by exactly one private method in run()'s switch.
	 */
	private enum RequestType{UPDATED_DATA,STORE_DATA, LOAD_DATA, STORE_REGIONS, LOAD_REGIONS, PREPARE_TEXTSEARCH, REMOVE_FILES};
	/**
	 * filesLock and regionLock are two separate objects used only as monitors, so region I/O
	 * does not wait for data-file I/O and vice versa.
	 */
	private final Object filesLock = new Object();
	private final Object regionLock = new Object();
	/**
	 * Pending requests in FIFO order, appended by the synchronized public methods and polled by
	 * consume(). Duplicates are kept, and each one is processed.
	 */
	private ArrayDeque<RequestType> queue = new ArrayDeque<RequestType>();
	/**
	 * Pass-phrase key used only to encrypt and decrypt the key file. It is null until setDesSecret
	 * derives a key, and getDesCipher dereferences it.
	 */
	SecretKey desSecret;
	
	/**
	 * Derives a PBEWithMD5AndDES key from the pass phrase. If the factory lookup or derivation
	 * fails, the exception is printed and desSecret becomes null, replacing any earlier key. A
	 * null pass phrase throws from toCharArray, and that exception is not caught.
	 */
	public void setDesSecret(String passPhrase) {
		SecretKey key = null;
		SecretKeyFactory factory;
		try {
			factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray());
			key = factory.generateSecret(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		Log.w(LOG_HEADER,"set des key: " + (key != null));
		desSecret = key;
	}
	
	/**
	 * Salt and iteration count must stay identical between runs; otherwise a key file written
	 * earlier no longer decrypts.
	 */
	private AlgorithmParameterSpec getDesParams() {
		byte[] salt = new byte[8]; // PBES1 salts are 8 bytes, all 0x00 by default
	    int iterations = 1;
		return new PBEParameterSpec(salt, iterations);
	}
	
	/**
	 * The cipher is looked up by desSecret's own algorithm name, so key and cipher always agree.
	 * Setup exceptions are only printed: a failed lookup returns null, and a failed init returns
	 * an uninitialised cipher.
	 */
	private Cipher getDesCipher(int mode) {
		Cipher cipher = null;
		try {
			AlgorithmParameterSpec paramSpec = getDesParams();
			cipher = Cipher.getInstance(desSecret.getAlgorithm());
			cipher.init(mode, desSecret, paramSpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return cipher;
	}
	
	/**
	 * Reads the AES key by deserializing one object from the key file through a DES-decrypting
	 * stream. Any failure to open, read or cast leaves key null, which triggers the creation
	 * branch. getCipher calls this for every stream, so the key file is re-read on each file
	 * operation.
	 */
	private SecretKey getKey() {
		SecretKey key = null;
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		try {
			FileInputStream keyFileInput = context.openFileInput(KEY_FILENAME);
			Cipher cipher = getDesCipher(Cipher.DECRYPT_MODE);
			CipherInputStream cipherInput = new CipherInputStream(keyFileInput, cipher);
			ObjectInputStream inputStream = new ObjectInputStream(cipherInput);
			try {
				Object object = inputStream.readObject();
				key = (SecretKey) object;
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If we come through the above without a proper key, try to create a new one
		if (key == null) {
			try {
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				keyGen.init(256);
				key = keyGen.generateKey();
				FileOutputStream keyFileOutput = context.openFileOutput(KEY_FILENAME, Context.MODE_PRIVATE);
				Cipher cipher = getDesCipher(Cipher.ENCRYPT_MODE);
				CipherOutputStream cipherOutput = new CipherOutputStream(keyFileOutput, cipher);
				ObjectOutputStream outputStream = new ObjectOutputStream(cipherOutput);
				outputStream.writeObject(key);
				outputStream.close();
			} catch (NoSuchAlgorithmException ex) {
				ex.printStackTrace();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return key;
	}
	
	/**
	 * Encryption and decryption must use identical IV bytes; changing them makes every existing
	 * data file unreadable. A cipher that cannot be set up is reported as an IOException, which
	 * each caller already handles.
	 */
	private Cipher getCipher(int mode) throws IOException {
		// If getKey returns null, init rejects the null key with InvalidKeyException, which then
		// surfaces as IOException.
		SecretKey key = getKey();
		Log.w(LOG_HEADER,"got key: " + (key != null));
		byte[] iv = {0,5,3,9,3,2,8,1,
				9,1,2,2,2,3,4,5};
		IvParameterSpec paramSpec = new IvParameterSpec(iv);
		Cipher cipher = null;
		try {
			// With PKCS5 padding, the final block is written only when the CipherOutputStream is
			// closed, so each store method must close its stream chain.
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, key, paramSpec);
		} catch (NoSuchAlgorithmException e) {
			Log.w(LOG_HEADER,"No such algorithm");
			throw new IOException(e);
		} catch (NoSuchPaddingException e) {
			Log.w(LOG_HEADER,"No such padding");
			throw new IOException(e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.w(LOG_HEADER,"Invalid param");
			throw new IOException(e);
		} catch (InvalidKeyException e) {
			Log.w(LOG_HEADER,"Invalid key");
			throw new IOException(e);
		}
		Log.w(LOG_HEADER,"Cipher: " + cipher);
		return cipher;
	}
	
	/**
	 * Loops forever and ignores interrupts, so it never returns.
	 */
	public void run() {
		while (true) {
			if (queue.isEmpty()) {
				synchronized (this) {
					// Wakes one thread waiting on this instance once the queue is seen empty, by
					// which point every previously queued request has finished.
					notify();
				}
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					continue;
				}
				continue;
			}
			// consume is synchronized so poll cannot interleave with an addLast from another
			// thread.
			RequestType req = consume();
			switch (req) {
			case UPDATED_DATA:
				storeUpdateData();
				break;
			case STORE_DATA:
				storePersistentData();
				break;
			case LOAD_DATA:
				loadPersistentData();
				break;
			case STORE_REGIONS:
				storeRegionData();
				break;
			case LOAD_REGIONS:
				loadRegionData();
				break;
			case PREPARE_TEXTSEARCH:
				updateSearchData();
				break;
			case REMOVE_FILES:
				removeFiles();
				break;
			default:
				Log.w(LOG_HEADER,"Unknown request");
				break;
			}
		}
	}
	
	private synchronized RequestType consume() {
		return queue.poll();
	}
	
	/**
	 * Holds filesLock for the whole load so a store of the same files cannot run midway. Any
	 * exception, including a missing file, sets both status flags to 2. The ELR, point and hazard
	 * sets reach GlobalData only if all three files load. If only the update file then fails, that
	 * data has already been applied even though the status is 2.
	 */
	private void loadPersistentData() {
		GlobalData gdata = GlobalData.getInstance();
		synchronized (filesLock) {
			try {
				Log.w(LOG_HEADER,"Load persistent data");
				// ELR means must be first
				TreeSet<ELR> elrData = loadElrData();
				
				// followed by AccessPoint which relies on ELR
				TreeSet<AccessPoint> pointData = loadPointData(elrData);
				
				// followed by Hazards which relies on ELR
				TreeSet<AccessPoint> hazardData = loadHazardsData(elrData);
				gdata.setLoadedData(elrData,pointData,hazardData);
				
				// Now get the record of which files have been updated
				TreeMap<String,String> updateData = loadUpdateData();
				gdata.setLoadedUpdateData(updateData);
				// 1 = loading succeeded
				MainActivity.setUpdatesLoaded(1);
				MainActivity.setLoadingComplete(1);
			} catch (Exception e) {
				Log.e(LOG_HEADER,"Loading from persistent storage failed");
				e.printStackTrace();
				// 2 = loading failed
				MainActivity.setUpdatesLoaded(2);
				MainActivity.setLoadingComplete(2);
			}
			Log.w(LOG_HEADER,"Finished with load");
		}
	}
	
	/**
	 * Each file is written separately, so if one fails, files later in the order keep their
	 * previous contents. openFileOutput with MODE_PRIVATE truncates the existing file.
	 */
	private void storePersistentData() {
		// Only FileNotFoundException and IOException are caught here; any other exception leaves
		// run().
		synchronized (filesLock) {
			try {
				storeElrData();
				storePointData();
				storeHazardData();
				Log.w(LOG_HEADER,"Storing data");
			} catch (FileNotFoundException e) {
				Log.e(LOG_HEADER,"File not found" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(LOG_HEADER,"IO Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses filesLock, the same lock as loadPersistentData, so the update file is never rewritten
	 * during a load.
	 */
	private void storeUpdateData() {
		synchronized (filesLock) {
			try {
				storeUpdateDataPersistent();
				Log.w(LOG_HEADER,"Storing data");
			} catch (FileNotFoundException e) {
				Log.e(LOG_HEADER,"File not found" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(LOG_HEADER,"IO Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each map entry is stored as one String, key and value joined by a single space. For example,
	 * key "a" and value "b" become "a b", which loadUpdateData splits back. A value containing
	 * whitespace is therefore not restored whole.
	 */
	private void storeUpdateDataPersistent() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		FileOutputStream updateFos = gdata.getContext().openFileOutput(UPDATE_FILENAME, Context.MODE_PRIVATE);
		Log.w(LOG_HEADER,"Got file output stream");
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		CipherOutputStream cipherStream = new CipherOutputStream(updateFos,cipher);
		ObjectOutputStream objectOutput = new ObjectOutputStream(cipherStream);
		Log.w(LOG_HEADER,"Got object output stream");
		int cnt = 0;
		TreeMap<String,String> uMap = gdata.updateContainer();
		String data;
		for (Map.Entry<String, String> entry : uMap.entrySet()) {
			data = entry.getKey() + " " + entry.getValue();
			cnt++;
			objectOutput.writeObject(data);
		}
		Log.w(LOG_HEADER,"Wrote " + cnt + " access point records.");
		// Closing objectOutput closes the whole chain and makes the cipher emit its last padded
		// block; without that, the file fails to decrypt.
		objectOutput.close();
		updateFos.close();
		Log.w(LOG_HEADER,"Storage complete");
	}

	/**
	 * Each object read must be a TreeMap and is passed to gdata.setRegions. Every exception is
	 * caught and logged, so nothing escapes this method and the loading status flags are not
	 * touched.
	 */
	private void loadRegionData() {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		synchronized (regionLock) {
			try {
				FileInputStream regionFis = context.openFileInput(REGIONS_FILENAME);
				Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
				CipherInputStream cipherStream = new CipherInputStream(regionFis, cipher);
				ObjectInputStream objectInput = new ObjectInputStream(cipherStream);
				boolean done = false;
				while (!done) {
					try {
						Object object = objectInput.readObject();
						// readObject returns null only if a null was written; the normal end of
						// the file arrives as EOFException.
						if (object == null) {
							done = true;
						} else {
							// An object of any other type throws ClassCastException here, and the
							// outer catch handles it.
							TreeMap<String,String> data = TreeMap.class.cast(object);
							gdata.setRegions(data);
						}
					} catch (ClassNotFoundException e) {
						Log.e(LOG_HEADER,"Unknown class found in persistent data");
						e.printStackTrace();
						done = true;
					} catch (EOFException e) {
						// end of input reached
						done = true;
						Log.w(LOG_HEADER,"Done!");
					}
				}
				objectInput.close();
			} catch (Exception e) {
				Log.e(LOG_HEADER,"Failed to load regions data");
				e.printStackTrace();
			}
			Log.w(LOG_HEADER,"Got regions: " + gdata.regions());
		}
	}
	
	/**
	 * Writes the whole regions map as a single object, which loadRegionData reads back in its
	 * EOF-terminated loop.
	 */
	private void storeRegionData() {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		synchronized (regionLock) {
			try {
				FileOutputStream regionFos = context.openFileOutput(REGIONS_FILENAME, Context.MODE_PRIVATE);
				Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
				CipherOutputStream cipherStream = new CipherOutputStream(regionFos, cipher);
				ObjectOutputStream objectOutput = new ObjectOutputStream(cipherStream);
				objectOutput.writeObject(gdata.regions());
				objectOutput.close();
				regionFos.close();
			} catch (Exception e) {
				Log.e(LOG_HEADER,"Failed to write regions to file");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads ELR objects until EOF or a null. Because the container is a TreeSet, objects that
	 * compare equal collapse into one, so count can exceed the set size.
	 */
	private TreeSet<ELR> loadElrData() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		TreeSet<ELR> elrContainer = new TreeSet<ELR>();
		FileInputStream elrFis = context.openFileInput(ELR_FILENAME);
		int count = 0;
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		CipherInputStream cipherStream = new CipherInputStream(elrFis, cipher);
		ObjectInputStream objectInput = new ObjectInputStream(cipherStream);
		boolean done = false;
		while (!done) {
			try {
				Object object = objectInput.readObject();
				if (object == null) {
					done = true;
				} else {
					ELR elr = ELR.class.cast(object);
					elrContainer.add(elr);
					count++;
				}
			} catch (ClassNotFoundException e) {
				Log.e(LOG_HEADER,"Unknown class found in persistent data");
				e.printStackTrace();
				done = true;
			} catch (EOFException e) {
				// end of input reached
				done = true;
				Log.w(LOG_HEADER,"Done!");
			}
		}
		objectInput.close();
		Log.w(LOG_HEADER,"Loaded " + count + " ELRs");
		return elrContainer;
	}
	
	/**
	 * Each string is split on single whitespace characters, and the first two parts become key and
	 * value. For example, "x y" maps x to y, and "x  y" with two spaces maps x to an empty string.
	 * A string without whitespace throws ArrayIndexOutOfBoundsException, which loadPersistentData
	 * treats as a load failure. For a repeated key, the later entry wins.
	 */
	private TreeMap<String,String> loadUpdateData() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		ArrayList<String> updateContainer = new ArrayList<String>();
		FileInputStream pointFis = context.openFileInput(UPDATE_FILENAME);
		int count = 0;
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		CipherInputStream cipherStream = new CipherInputStream(pointFis, cipher);
		ObjectInputStream objectInput = new ObjectInputStream(cipherStream);
		boolean done = false;
		while (!done) {
			try {
				Object object = objectInput.readObject();
				if (object == null) {
					count++;
					done = true;
				} else {
					String point = (String)object;
					updateContainer.add(point);
				}
			} catch (ClassNotFoundException e) {
				Log.e(LOG_HEADER,"Unknown class found in persistent data");
				e.printStackTrace();
				done = true;
			} catch (EOFException e) {
				// end of input reached
				done = true;
				Log.w(LOG_HEADER,"Done!");
			}
		}
		objectInput.close();
		Log.w(LOG_HEADER,"Loaded " + count + " update data");
		Log.w(LOG_HEADER,"Size: " + updateContainer.size());
		TreeMap<String,String> returnMap = new TreeMap<String,String>();
		for (String s : updateContainer) {
			String[] parts = s.split("\\s");
			returnMap.put(parts[0], parts[1]);
		}
		return returnMap;
	}
	
	/**
	 * Links each point to its ELR with a probe object that has only its code set. The inclusive
	 * subSet from the probe to itself returns the stored ELR that compares equal to the probe.
	 * This works only while ELR ordering depends on the code alone. Points with no matching ELR
	 * are still kept, but stay unlinked.
	 */
	private TreeSet<AccessPoint> loadPointData(TreeSet<ELR> elrContainer) throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		TreeSet<AccessPoint> pointsContainer = new TreeSet<AccessPoint>();
		FileInputStream pointFis = context.openFileInput(POINTS_FILENAME);
		int count = 0;
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		CipherInputStream cipherStream = new CipherInputStream(pointFis, cipher);
		ObjectInputStream objectInput = new ObjectInputStream(cipherStream);
		boolean done = false;
		while (!done) {
			try {
				Object object = objectInput.readObject();
				if (object == null) {
					done = true;
				} else {
					AccessPoint point = AccessPoint.class.cast(object);
					pointsContainer.add(point);
					ELR searchElr = new ELR();
					searchElr.setCode(point.getElr());
					NavigableSet<ELR> searchResult = elrContainer.subSet(searchElr, true, searchElr, true);
					// A TreeSet holds at most one element equal to the probe, so a size of 1 means
					// a match was found.
					if (searchResult.size() == 1) {
						ELR elr = searchResult.first();
						elr.getPoints().add(point);
						point.setElrObject(elr);
					}
					count++;
				}
			} catch (ClassNotFoundException e) {
				Log.e(LOG_HEADER,"Unknown class found in persistent data");
				e.printStackTrace();
				done = true;
			} catch (EOFException e) {
				// end of input reached
				done = true;
				Log.w(LOG_HEADER,"Done!");
			}
		}
		objectInput.close();
		Log.w(LOG_HEADER,"Loaded " + count + " access points");
		Log.w(LOG_HEADER,"Size: " + pointsContainer.size());
		return pointsContainer;
	}
	
	/**
	 * Uses the same probe lookup as loadPointData. Hazards are added only to the ELR's hazard
	 * list; unlike points, setElrObject is not called on them.
	 */
	private TreeSet<AccessPoint> loadHazardsData(TreeSet<ELR> elrContainer) 
			throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		TreeSet<AccessPoint> hazardsContainer = new TreeSet<AccessPoint>();
		FileInputStream pointFis = context.openFileInput(HAZARDS_FILENAME);
		int count = 0;
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		CipherInputStream cipherStream = new CipherInputStream(pointFis, cipher);
		ObjectInputStream objectInput = new ObjectInputStream(cipherStream);
		boolean done = false;
		while (!done) {
			try {
				Object object = objectInput.readObject();
				if (object == null) {
					done = true;
				} else {
					AccessPoint point = AccessPoint.class.cast(object);
					hazardsContainer.add(point);
					ELR searchElr = new ELR();
					searchElr.setCode(point.getElr());
					NavigableSet<ELR> searchResult = elrContainer.subSet(searchElr, true, searchElr, true);
					if (searchResult.size() == 1) {
						ELR elr = searchResult.first();
						elr.getHazards().add(point);
					}
					count++;
				}
			} catch (ClassNotFoundException e) {
				Log.e(LOG_HEADER,"Unknown class found in persistent data");
				e.printStackTrace();
				done = true;
			} catch (EOFException e) {
				// end of input reached
				done = true;
				Log.w(LOG_HEADER,"Done!");
			}
		}
		objectInput.close();
		Log.w(LOG_HEADER,"Loaded " + count + " hazards");
		Log.w(LOG_HEADER,"Size: " + hazardsContainer.size());
		return hazardsContainer;
	}
	
	/**
	 * Writes every access point as its own object in set order, which is the sequence
	 * loadPointData reads until EOF. An empty set still produces a valid file with no records.
	 */
	private void storePointData() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		FileOutputStream pointFos = gdata.getContext().
				openFileOutput(POINTS_FILENAME, Context.MODE_PRIVATE);
		Log.w(LOG_HEADER,"Got file output stream");
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		CipherOutputStream cipherStream = new CipherOutputStream(pointFos,cipher);
		ObjectOutputStream objectOutput = new ObjectOutputStream(cipherStream);
		Log.w(LOG_HEADER,"Got object output stream");
		int cnt = 0;
		Iterator<AccessPoint> pointIterator = gdata.pointsContainer().iterator();
		while (pointIterator.hasNext()) {
			AccessPoint point = pointIterator.next();
			cnt++;
			objectOutput.writeObject(point);
		}
		Log.w(LOG_HEADER,"Wrote " + cnt + " access point records.");
		objectOutput.close();
		pointFos.close();
		Log.w(LOG_HEADER,"Storage complete");
	}
	
	/**
	 * Follows the same format as storePointData, using the hazards container and the hazard file.
	 */
	private void storeHazardData() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		FileOutputStream hazardFos = gdata.getContext().
				openFileOutput(HAZARDS_FILENAME, Context.MODE_PRIVATE);
		Log.w(LOG_HEADER,"Got file output stream");
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		CipherOutputStream cipherStream = new CipherOutputStream(hazardFos,cipher);
		ObjectOutputStream objectOutput = new ObjectOutputStream(cipherStream);
		Log.w(LOG_HEADER,"Got object output stream");
		int cnt = 0;
		Iterator<AccessPoint> hazardIterator = gdata.hazardsContainer().iterator();
		while (hazardIterator.hasNext()) {
			AccessPoint hazard = hazardIterator.next();
			cnt++;
			objectOutput.writeObject(hazard);
		}
		Log.w(LOG_HEADER,"Wrote " + cnt + " hazard records.");
		objectOutput.close();
		hazardFos.close();
		Log.w(LOG_HEADER,"Storage complete");
	}
	
	/**
	 * Written first by storePersistentData, matching the load order in which ELRs must exist
	 * before points and hazards are linked.
	 */
	private void storeElrData() throws FileNotFoundException, IOException {
		GlobalData gdata = GlobalData.getInstance();
		FileOutputStream elrFos = gdata.getContext().openFileOutput(ELR_FILENAME, Context.MODE_PRIVATE);
		Log.w(LOG_HEADER,"Got file output stream");
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		CipherOutputStream cipherStream = new CipherOutputStream(elrFos,cipher);
		ObjectOutputStream objectOutput = new ObjectOutputStream(cipherStream);
		Log.w(LOG_HEADER,"Got object output stream");
		int cnt = 0;
		Iterator<ELR> elrIterator = gdata.elrContainer().iterator();
		while (elrIterator.hasNext()) {
			ELR elr = elrIterator.next();
			cnt++;
			objectOutput.writeObject(elr);
		}
		Log.w(LOG_HEADER,"Wrote " + cnt + " ELR records.");
		objectOutput.close();
		elrFos.close();
		Log.w(LOG_HEADER,"Storage complete");
	}
	
	/**
	 * Builds a map from name words to the ELRs whose names contain them. Names are split on
	 * whitespace and parentheses. For example, "Main Line (East)" gives "Main", "Line", an empty
	 * token, and "East", and the empty token is skipped. Keys keep their case, so lookups are
	 * case-sensitive. It runs without filesLock.
	 */
	private void updateSearchData() {
		GlobalData gdata = GlobalData.getInstance();
		TreeSet<ELR> elrs = gdata.elrContainer();
		Iterator<ELR> elrIterator = elrs.iterator();
		TreeMap<String, TreeSet<ELR>> searchMap = new TreeMap<String,TreeSet<ELR>>();
		// With matches(), this rejects a token only when the whole token is one character outside
		// A–Z, such as "-" or "7". A token like "A" or "ab" is kept.
		Pattern pattern = Pattern.compile("[^A-Z]");
		while (elrIterator.hasNext()){
			ELR elr = elrIterator.next();
			if (elr.getName() != null) {
				String[] tokens = elr.getName().split("[\\s\\(\\)]"); // remove whitespace and brackets
				for (String token : tokens) {
					Matcher matcher = pattern.matcher(token);
					if (!token.isEmpty() && !(matcher.matches())) {
						TreeSet<ELR> set = searchMap.get(token);
						if (set == null) {
							set = new TreeSet<ELR>();
							searchMap.put(token, set);
						}
						set.add(elr);
					}
				}
			}
		}
		// The freshly built map is handed over whole, so ELRs added later are indexed only after
		// another prepareSearch.
		gdata.setWordMap(searchMap);
	}
	
	/**
	 * Also deletes the key file, so the next getCipher generates a new AES key, and earlier data
	 * files could not be read even if restored. Takes neither filesLock nor regionLock.
	 */
	private void removeFiles() {
		GlobalData gdata = GlobalData.getInstance();
		Context context = gdata.getContext();
		context.deleteFile(ELR_FILENAME);
		context.deleteFile(POINTS_FILENAME);
		context.deleteFile(HAZARDS_FILENAME);
		context.deleteFile(REGIONS_FILENAME);
		context.deleteFile(KEY_FILENAME);
		context.deleteFile(UPDATE_FILENAME);
	}
	
	/**
	 * Each public request method only appends to the queue and returns at once; run() does the
	 * work later, in order.
	 */
	public synchronized void storeData() {
		queue.addLast(RequestType.STORE_DATA);
	}
	
	public synchronized void loadData() {
		queue.addLast(RequestType.LOAD_DATA);
	}
	
	public synchronized void loadRegions() {
		queue.addLast(RequestType.LOAD_REGIONS);
	}
	
	public synchronized void storeRegions() {
		queue.addLast(RequestType.STORE_REGIONS);
	}
	
	public synchronized void storeUpdateDownloadsData() {
		queue.addLast(RequestType.UPDATED_DATA);
	}
	
	public synchronized void prepareSearch() {
		queue.addLast(RequestType.PREPARE_TEXTSEARCH);
	}
	
	/**
	 * Queued behind earlier requests, so a store submitted before this still writes its files
	 * before they are deleted.
	 */
	public synchronized void deleteFiles() {
		queue.addLast(RequestType.REMOVE_FILES);
	}
}
