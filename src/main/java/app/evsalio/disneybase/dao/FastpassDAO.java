package app.evsalio.disneybase.dao;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.Database;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.FastpassDetailDTO;

import java.util.ArrayList;
import java.util.HashMap;

// static class used to provide a collection of all Fastpass reference data
public class FastpassDAO {
	
	/**
	 * Keyed by object type, then by attraction id. All public lookups read the "A" entry, so they
	 * need at least one "A" row loaded by init().
	 */
	private static HashMap<String, SparseArray<FastpassDetailDTO>> fastpassObjects;  // list of Fastpass detail objects
	/**
	 * Maps park id to a map of tier number to the id of that tier's head attraction.
	 */
	private static SparseArray<SparseIntArray>genericList;       // lookup for Fastpass ride ids by tier
	
	static {
		fastpassObjects = new HashMap<String, SparseArray<FastpassDetailDTO>> ();
		genericList = new SparseArray<SparseIntArray> ();
	}
	
	// called to initialize the model
	public static void init() {
		setFastpassAttractions();
	}
	
	// load Fastpass reference data into the static structure
	private static void setFastpassAttractions() {
		// Cleared first so init() can be called again to reload without leaving stale entries.
		fastpassObjects.clear();
		genericList.clear();
		// Reading starts at the cursor's current position without a moveToFirst call.
		Cursor cursor = Database.getCursor(Utilities.MAIN_DB_ID, R.string.fastpass_attraction_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
			    FastpassDetailDTO detailObject = new FastpassDetailDTO( cursor.getString( 0 ), 
			    		    			cursor.getInt( 1 ), 
			    		    			cursor.getInt( 2 ), 
			    		    			Utilities.mapIntToBool( cursor.getInt(3) ), 
			    		    			Utilities.mapIntToBool( cursor.getInt(4) ) );
			    if (!fastpassObjects.containsKey( detailObject.getObjectType() )) {
			    	fastpassObjects.put( detailObject.getObjectType(), new SparseArray<FastpassDetailDTO>() );
			    }
			    // A second row with the same type and id overwrites the first. append still
			    // inserts correctly when ids are not ascending.
			    fastpassObjects.get( detailObject.getObjectType() ).append( detailObject.getId(), detailObject );
			    // Advancing here is harmless because detailObject already holds this row's values.
			    cursor.moveToNext();
			    // Only tier heads that AttractionDAO knows about are indexed, so AttractionDAO
			    // must be loaded before init().
			    if (detailObject.getTierHead() && AttractionDAO.getAttraction( detailObject.getId() ) != null ) {
			    	int parkId = AttractionDAO.getAttraction( detailObject.getId() ).getParkId();
			    	if (genericList.indexOfKey( parkId ) < 0) {
			    		genericList.append( parkId, new SparseIntArray() );
			    	}
			    	// A later head for the same park and tier replaces the earlier one.
			    	genericList.get( parkId ). append( detailObject.getTierNum(), detailObject.getId() );
			    }
			}
			cursor.close();
		}
	}

	// **************************************************************
	// Request the list of active fastpass-eligible attractions
	// [1] Is the attraction open? not-operating rides will not be returned
	// [2] Does the attraction meet the park filter? null parkId means no filter
	// [3] (closed end mode filter) The attraction is returned only if its
	//	   Fastpass is flagged as closed-end
	// **************************************************************
	public static ArrayList<FastpassDetailDTO> getFastpassAttractionList(Integer parkId, boolean closedEndOnly) {
		ArrayList<FastpassDetailDTO> fastpassList = new ArrayList<FastpassDetailDTO> (); 
		for (int index = 0; index < fastpassObjects.get( "A" ).size(); index++) {
			FastpassDetailDTO fastpassTemp = fastpassObjects.get( "A" ).valueAt( index );
			int attractionId = fastpassTemp.getId();
			// parkId is unboxed for ==, so values are compared, not Integer identity. With a park
			// filter, every "A" attraction must be known to AttractionDAO.
			if (WaitTimeDAO.getWaitTime( attractionId ) != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode() &&
					(parkId == null || AttractionDAO.getAttraction( attractionId ).getParkId() == parkId) &&
					(!closedEndOnly || fastpassTemp.getClosedEnd())
				) {
				fastpassList.add( fastpassTemp );
				}
		}
		return fastpassList;
	}
	
	// --------------------------------------------------------------
	// Get details for a selected Fastpass ride by id.
	// --------------------------------------------------------------
	public static FastpassDetailDTO getFastpassAttraction(int attractionId) {
		// Returns null for an id with no Fastpass details.
		return fastpassObjects.get( "A" ).get( attractionId );
	}
	
	// --------------------------------------------------------------
	// Verify that an attraction has Fastpass details loaded
	// --------------------------------------------------------------
	public static boolean hasFastpass(int id) {
		return fastpassObjects.get( "A" ).indexOfKey( id ) >= 0;
	}
	
	// --------------------------------------------------------------
	// Sort label: "A" for closed-end Fastpasses, "Z" otherwise
	// --------------------------------------------------------------
	public static String getSortLabel(int id) {
		// The id must have Fastpass details (see hasFastpass()). Otherwise get() returns null.
		return (!fastpassObjects.get( "A" ).get( id ).getClosedEnd())? "Z": "A";
	}

	// --------------------------------------------------------------
	// assumes that attraction-specific fastpass OBJECTS are correctly linked
	// in the lookups to their generic list fastpasses
	// --------------------------------------------------------------
	public static int getGenericFastpassId(int parkId, int id) {
		// A park with no tier heads has no entry in genericList; then, as for a missing tier, the
		// attraction's own id is returned.
		return genericList.get( parkId, new SparseIntArray() ).get( fastpassObjects.get( "A" ).get( id ).getTierNum(), id );
	}
}
