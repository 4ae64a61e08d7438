package app.evsalio.disneybase.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.Database;
import app.evsalio.base.MasterControl;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.FastpassTimeDTO;
import app.evsalio.disneybase.dto.FastpassTimeDownloadDTO;

import java.util.List;

// static class used to provide a collection of all Fastpass time data
public class FastpassTimeDAO {
	// *** constants
	private static final int fastpassGapMinsMax = 25;     // lead time gap between readings that counts as a jump (mins)

	/**
	 * The largest time offset (in minutes) seen at load or synced since, and 0 when there are no
	 * rows. It is used to decide whether an attraction's reading is the newest one.
	 */
	private static int latestOffset;
	
	/**
	 * Scratch reference shared by several methods; each one assigns it before reading it.
	 */
	private static FastpassTimeDTO fastpassTimeDTO;
	private static SparseArray<FastpassTimeDTO> fastpassTimesList;  // list of Fastpass attractions with fastpass lead time objects for all attractions
	
	static {
		fastpassTimesList = new SparseArray<FastpassTimeDTO> ();
	}
	
	// called to initialize the model
	public static void init() {
		setFastpassTimes();
	}
	
	// load fastpass time data into the static structure
	private static void setFastpassTimes() {
		fastpassTimesList.clear();
		latestOffset = 0;
		Cursor cursor = Database.getCursor(Utilities.DAILY_DB_ID, R.string.fastpass_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
			    fastpassTimesList.append( cursor.getInt(0),  
			    		new FastpassTimeDTO( cursor.getInt(1), 
			    		    			cursor.getInt(2), 
			    		    			Database.getIntOrNull(cursor, 3),
			    		    			Database.getIntOrNull(cursor, 4), 
			    		    			Database.getIntOrNull(cursor, 5),
			    		    			Database.getIntOrNull(cursor, 6) ) );
			    // Tracks the largest time offset across all loaded rows.
			    if (cursor.getInt(1) > latestOffset) {
			    	latestOffset = cursor.getInt(1);
			    }
			    cursor.moveToNext();
			}
			cursor.close();
		}
	}

	// -------------------------------------------------------------------------------
	// reset fastpass time data for a park at the start of a fresh day or whenever we need
	// to clear it; attractions no longer known are removed from the data
	// -------------------------------------------------------------------------------
	public static void resetFastpassTimes(int parkId, boolean atOpening) {
		// build the initializing reset object
		FastpassTimeDownloadDTO fastpassDTO = new FastpassTimeDownloadDTO(0,
					atOpening? 0: 1439,
					(atOpening? BaseTimeUtils.TimeLabel.SCHEDULED_TO_OPEN.getTimeCode():
						BaseTimeUtils.TimeLabel.FINISHED_FOR_THE_DAY.getTimeCode()), null, null, null, null);
		
		// copy the ids first, since entries may be removed while looping
		int ids[] = new int[fastpassTimesList.size()];
		for (int index = 0; index < fastpassTimesList.size(); index++) {
			ids[index] = fastpassTimesList.keyAt( index );
		}
		// The loop walks the copied ids, so removing entries inside it cannot skip or repeat keys.
		for (int attractionId: ids) {
			AttractionDTO attraction = AttractionDAO.getAttraction( attractionId );
	        if (attraction != null) {
				// Attractions marked not operating today keep that status through a reset.
				if (attraction.getParkId() == parkId &&
						fastpassTimesList.get( attractionId ).getLeadUnits() != 
							BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
					// The same reset object is reused for each attraction with only the id
					// changed. Its offset is 0 at opening, or 1439 (23*60+59, the last minute of
					// the day) otherwise.
					fastpassDTO.setId( attractionId );
					syncData( fastpassDTO, fastpassTimesList.get( attractionId ) );
				}	        	
	        } else {
	        	// attraction not found; delete its fastpass time record
				Database.delete(Utilities.DAILY_DB_ID, "fastpass_times", "attraction_id = " + attractionId, null);
				// Removing the entry here keeps the in-memory list in step with the deleted
				// database row.
				fastpassTimesList.remove( attractionId );
	        }
		}
	}

	// -------------------------------------------------------------------------------
	// receive fastpass time data update from the download. Overwrite
	// any existing fastpass times
	// [1] format the downloaded lead units (stored in 5 minute units)
	// [2] send a message if the return window jumped
	// [3] sync the updated data with the static structure and hard data source
	// -------------------------------------------------------------------------------
	public static int updateFastpassTimes(CommonActivity activity, List<FastpassTimeDownloadDTO> list) {
		// The number of jump messages added, returned to the caller.
		int fastpassChangeMessages = 0;

		//loop through downloaded data for fastpass attractions
		for (FastpassTimeDownloadDTO fastpassDTO: list) {
			
        	// ****** format data ******
			//[1]
			fastpassDTO.setL0( fastpassDTO.getL0() * 5 );
			// The prior readings may be null when no earlier reading exists, so they are scaled
			// only when present; for example, 6 units becomes 30 minutes. The DTOs are changed in
			// place, so passing the same list twice would scale it twice.
			fastpassDTO.setL1( fastpassDTO.getL1() == null? null: fastpassDTO.getL1() * 5 );
			fastpassDTO.setL2( fastpassDTO.getL2() == null? null: fastpassDTO.getL2() * 5 );

        	// ****** send message if the ride "jumped" the return window ******
        	// exists user notification flag / is current return window open / exists previous data / return window changed / is gap too large?
			// [2]
			fastpassTimeDTO = fastpassTimesList.get( fastpassDTO.getId(), null);
			// A message needs a new offset (differing from the stored one, so a replayed reading
			// does not repeat it) and a rise of at least 25 minutes. For example, L0 = 45 and L1 =
			// 15 gives a gap of 30, which sends a message. An attraction that AttractionDAO no
			// longer knows gets no message.
			if (activity.getResources().getBoolean(R.bool.send_notifications) &&
					AttractionDAO.getAttraction( fastpassDTO.getId() ) != null &&
					BaseTimeUtils.TimeLabel.isOpen( fastpassDTO.getL0() ) &&
					fastpassTimeDTO != null && fastpassTimeDTO.getTimeOffset() != fastpassDTO.getT0() &&
					fastpassDTO.getL1() != null && fastpassDTO.getL0() - fastpassDTO.getL1() >= fastpassGapMinsMax) {
	        	// advance messages for notifications feed for new lead time
	        	MessageDAO.addMessage( new MessageDTO( activity.getControl().getUnixTimeFromMins( fastpassDTO.getT0() ),
							AttractionDAO.getAttraction( fastpassDTO.getId() ).getName(),
							String.format( activity.getResources().getString( R.string.fastpass_jumped ), 
									Utilities.getIntervalText( fastpassDTO.getL0() - fastpassDTO.getL1(), 
											activity.getControl().getSettings().showHoursAndMinutes(),
											false) ) ) );
	        	fastpassChangeMessages++;
			}
			//[3]
			syncData( fastpassDTO, fastpassTimeDTO );
		}
		
		return fastpassChangeMessages;
	}
	
	// ******************************************************************************
	// sync the updated data with the static structure and hard data source
	// [1] if we have a static object for this attraction, overwrite its values
	// [2] otherwise create a new object with the new data
	// [3] overwrite the stored data in the hard database using REPLACE
	// [4] save the object to the static model so it can be referenced
	// ******************************************************************************
	private static void syncData(FastpassTimeDownloadDTO fastpassDTO, FastpassTimeDTO fastpassTimeDTO) {
        if (fastpassDTO.getT0() > latestOffset) {
        	latestOffset = fastpassDTO.getT0();
        }
		// Null Integer values are stored as NULL columns, which keeps missing prior readings empty
		// in the table.
		ContentValues values = new ContentValues();
		values.put("attraction_id", fastpassDTO.getId());
		values.put("time_offset", fastpassDTO.getT0());
		values.put("lead_units", fastpassDTO.getL0());
		values.put("time_offset1", fastpassDTO.getT1());					
		values.put("lead_units1", fastpassDTO.getL1());					
		values.put("time_offset2", fastpassDTO.getT2());
		values.put("lead_units2", fastpassDTO.getL2());

		// ****** store / save to static data objects and update database ******
		// [1]
		if (fastpassTimeDTO != null) {
			fastpassTimeDTO.setTimeOffset( fastpassDTO.getT0() );
			fastpassTimeDTO.setLeadUnits( fastpassDTO.getL0() );
			fastpassTimeDTO.setTimeOffset1( fastpassDTO.getT1() );
			fastpassTimeDTO.setLeadUnits1( fastpassDTO.getL1() );
			fastpassTimeDTO.setTimeOffset2( fastpassDTO.getT2() );
			fastpassTimeDTO.setLeadUnits2( fastpassDTO.getL2() );
		} else {
			// [2]
			fastpassTimeDTO = new FastpassTimeDTO(fastpassDTO.getT0(),
					fastpassDTO.getL0(),
					fastpassDTO.getT1(),
					fastpassDTO.getL1(),
					fastpassDTO.getT2(),
					fastpassDTO.getL2() );
		}
        // [3]
		Database.replace(Utilities.DAILY_DB_ID, "fastpass_times", values);
        // [4]
		fastpassTimesList.put( fastpassDTO.getId(), fastpassTimeDTO);		// replace if exists; insert if does not
	}

	// -------------------------------------------------------------------------------
	// return the fastpass lead time for an attraction at the given time,
	// rounded; a time code is returned if the return window would pass the end of
	// the attraction's fastpass distribution
	// -------------------------------------------------------------------------------
	public static int getFastpassLeadTime(int attractionId, int currentTime, boolean projected) {
		// An unknown attraction is reported as scheduled to open. Only an open lead time is
		// rounded and checked against the end of distribution.
		int leadUnits = (fastpassTimesList.indexOfKey( attractionId ) >= 0)?
				fastpassTimesList.get( attractionId ).getLeadUnits():
				BaseTimeUtils.TimeLabel.SCHEDULED_TO_OPEN.getTimeCode();
		if (BaseTimeUtils.TimeLabel.isOpen( leadUnits )) {
			// Example: at 600 (10:00) a rounded lead of 45 gives 645. If Fastpass distribution
			// ends at 630, the finished code is returned instead.
			leadUnits = FastpassTimeUtils.roundMinutes( currentTime, leadUnits );
			if (currentTime + leadUnits > FastpassTimeUtils.getAttractionFastpassEndTime( attractionId )) {
				leadUnits = BaseTimeUtils.TimeLabel.FINISHED_FOR_THE_DAY.getTimeCode();
			}
		}
		return leadUnits;
	}

	// -------------------------------------------------------------------------------
	// same as getFastpassLeadTime(), but the latest lead time is projected forward
	// from the last three readings when they are recent and have no jumps
	// -------------------------------------------------------------------------------
	public static int getFastpassLeadTimeX(int attractionId, int currentTime, boolean projected) {
		// An unknown attraction gives 0 here rather than the scheduled-to-open code.
		int leadUnits = (fastpassTimesList.indexOfKey( attractionId ) >= 0)?
				fastpassTimesList.get( attractionId ).getLeadUnits(): 0;
		if (BaseTimeUtils.TimeLabel.isOpen( leadUnits )) {
			// Projection needs three readings, the newest taken at latestOffset, and neither step
			// between them rising by 25 minutes or more. getLeadUnits1() is read without a null
			// check whenever offset2 is set.
			if (fastpassTimesList.indexOfKey( attractionId ) >= 0 &&
					(fastpassTimeDTO = fastpassTimesList.get( attractionId )).getTimeOffset() == latestOffset &&
					fastpassTimeDTO.getTimeOffset2() != null &&
					fastpassTimeDTO.getLeadUnits() - fastpassTimeDTO.getLeadUnits1() < fastpassGapMinsMax &&
					fastpassTimeDTO.getLeadUnits1() - fastpassTimeDTO.getLeadUnits2() < fastpassGapMinsMax) {
				// rate of change of the lead time and its change between the readings
				float rate = ((float) fastpassTimeDTO.getLeadUnits() - fastpassTimeDTO.getLeadUnits1())
						/ ((float) fastpassTimeDTO.getTimeOffset() - fastpassTimeDTO.getTimeOffset1());
				float acceleration = (rate - ((float) fastpassTimeDTO.getLeadUnits1()
						- fastpassTimeDTO.getLeadUnits2())
						/ ((float) fastpassTimeDTO.getTimeOffset1() - fastpassTimeDTO.getTimeOffset2()))
						/ ((float) fastpassTimeDTO.getTimeOffset() - fastpassTimeDTO.getTimeOffset1());
				float projection = 0.0F;
				// Adds rate plus acceleration at each half-minute midpoint for every whole minute
				// since latestOffset. With 3 minutes elapsed, the steps are 0.5, 1.5 and 2.5,
				// giving 3 * 1.0 + 4.5 * 0.05 = 3.225.
				for (float step = 0.5F; step < MasterControl.getCurrentTimeInMins() - latestOffset; step += 1.0F) {
					projection += acceleration * step + rate;
				}
				// The projection is used only when it is below the current lead, and it is rounded
				// to 5 minutes. For example, 3.225 becomes 5, so 60 becomes 65. A projection of
				// -12 rounds to -10.
				leadUnits += (projection < leadUnits)? Math.round( projection / 5.0F ) * 5: 0;
			}
			leadUnits = FastpassTimeUtils.roundMinutes( currentTime, leadUnits );
			if (currentTime + leadUnits > FastpassTimeUtils.getAttractionFastpassEndTime( attractionId )) {
				leadUnits = BaseTimeUtils.TimeLabel.FINISHED_FOR_THE_DAY.getTimeCode();
			}
		}
		return leadUnits;
	}
	
	// -------------------------------------------------------------------------------
	// return a qualitative trend indicator of fastpass ride usage
	// -------------------------------------------------------------------------------
	public static String getTrendIndicator(int attractionId) {
		String returnIcon = "";
		// Reuses the shared scratch field.
		fastpassTimeDTO = fastpassTimesList.get( attractionId, null );
    	// are we synced to new fastpass data model?
    	if (fastpassTimeDTO != null && BaseTimeUtils.TimeLabel.isOpen( fastpassTimeDTO.getLeadUnits() )) {
    		// do current and prior leads exist?
    		if (fastpassTimeDTO.getLeadUnits1() != null && BaseTimeUtils.TimeLabel.isOpen( fastpassTimeDTO.getLeadUnits1() )) {
    			// only show for data less than 15 min old
    			if (MasterControl.getCurrentTimeInMins() - fastpassTimeDTO.getTimeOffset() < 15) {
    				// Equal leads show the down arrow.
    				returnIcon = (fastpassTimeDTO.getLeadUnits() > fastpassTimeDTO.getLeadUnits1())? "\u2191": "\u2193";
    			}
    		}
    	}
		return returnIcon;
	}
	
	// -------------------------------------------------------------------------------
	// essentially a reverse lookup (compare to getFastpassLeadTime()) that checks whether
	// the target return time has been reached and posts a message with the
	// highest measured point at which it became available
	// -------------------------------------------------------------------------------
	public static boolean fastpassTimeReached(CommonActivity activity, int attractionId, int returnTime) {
		if (BaseTimeUtils.TimeLabel.isOpen( getFastpassLeadTime( attractionId, MasterControl.getCurrentTimeInMins(), false ) )) {
			FastpassTimeDTO fastpassTime = fastpassTimesList.get( attractionId );
	        // are we in the middle of the latest measured return window for the attraction?
	    	if (MasterControl.getCurrentTimeInMins() + fastpassTime.getLeadUnits() >= returnTime) {
	        	// The earliest minute the return time fell inside the window, but not before the
	        	// reading. Example: T0 = 600 and lead 60 with return time 650 gives max(600, 590)
	        	// = 600.
	        	int returnOffset = Math.max( fastpassTime.getTimeOffset(), returnTime - fastpassTime.getLeadUnits() );
	    		if (fastpassTime.getLeadUnits1() != null && BaseTimeUtils.TimeLabel.isOpen( fastpassTime.getLeadUnits1() )) {
	    	        // base line adjustment.. are we in the middle of a prior measured return window?
	    	    	if (fastpassTime.getTimeOffset() + fastpassTime.getLeadUnits1() >= returnTime) {
	    	    		// If the prior lead already reached the target at T0, look back further.
	    	    		// For example, T1 = 590 and L1 = 55 gives 655 >= 650, so the result is
	    	    		// max(590, 595) = 595.
	    	    		returnOffset = Math.max( fastpassTime.getTimeOffset1(), returnTime - fastpassTime.getLeadUnits1() );
		    			if (fastpassTime.getLeadUnits2() != null && BaseTimeUtils.TimeLabel.isOpen( fastpassTime.getLeadUnits2() )) {
		    				// highest resolution - fall back to the earliest reading
		    				if (fastpassTime.getTimeOffset1() + fastpassTime.getLeadUnits2() >= returnTime) {
	    	    				returnOffset = Math.max( fastpassTime.getTimeOffset2(), returnTime - fastpassTime.getLeadUnits2() );
		    				}
		    			}
	    	    	}
	    		}
    			// The message is timestamped at the computed availability point, not at the
    			// current time.
    			MessageDAO.addMessage( new MessageDTO( 
    					activity.getControl().getUnixTimeFromMins( returnOffset ), 
    					AttractionDAO.getAttraction( attractionId).getName(),
    					String.format( activity.getResources().getString( R.string.fastpass_time_reached ), 
    								BaseTimeUtils.getTimeFromMins( returnTime, false ), 
    								BaseTimeUtils.getTimeFromMins( returnOffset, false ) ) ) );
	        	return true;
	        } else {
	        	return false;
	        }
		}
		return true;  // lead time not open: the target is treated as reached
	}
}
