/*
 * Holds one shared wrapper around a bound plate-recognition service and feeds it one frame at a
 * time. init binds the service, and when the connection arrives the callback stores the binder and
 * sends the recognition settings. processData places a single frame in _property under the _newJob
 * lock. The thread started by start polls for that frame, runs doRecogDetail and posts a message
 * with what 101, the result code in arg1 and the fields in obj to the caller's Handler. Calls must
 * follow the order init, start, then processData, and stop unbinds the service only after the
 * worker loop has ended.
 */
package net.mirifen.littleboy.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.kernal.plateid.PlateCfgParameter;
import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RecogServiceWrapper {
    /**
     * Stays -1 until the service connects, then holds the init code reported by the binder.
     */
    private int _iInitPlateIDSDK = -1;
    /**
     * Passed to setRecogArgu on connection; it is replaced by 0 when _cameraRecogUtill is set.
     */
    private int _imageformat = 6;
    private int _bVertFlip = 0; 
    private int _bDwordAligned = 1;
    
    
    private boolean _cameraRecogUtill = false;
    private PlateRecognitionParameter _property = new PlateRecognitionParameter();
	private boolean _preciseRecMode = false;
	private int _nRet = -1;
	private String[] _fieldvalue = null;

	String _errorMsg = "";
	
	public  int getPID(){
		return _iInitPlateIDSDK;
	}
	
	private static Lock _lockSingleton = new ReentrantLock();
	private static RecogServiceWrapper _instance = null;

	/**
	 * The lock makes sure only one instance is created, even when several threads call this at
	 * once.
	 */
	public  static RecogServiceWrapper instance(){
		_lockSingleton.lock();
		if ( _instance==null ){
			_instance = new RecogServiceWrapper();
		}
		_lockSingleton.unlock();
		return _instance;
	}	
	
	Context _context;
	/**
	 * Returns false when bindService reports failure. A true result does not mean the binder is
	 * ready, because onServiceConnected arrives later.
	 */
	public boolean init( Context context ){
		_errorMsg = "";
		_stopped = false;
		_context=context;
		Intent recog = new Intent();
        recog.setClass(context, RecogService.class);
        if (!context.bindService(recog, _recogConn, Context.BIND_AUTO_CREATE)) {
        	_errorMsg = "bindService failed";
        }
        RecogService.initializeType = false;
        // The per-frame setting of recogModel comes from _preciseRecMode in _dealer, so this value
        // only holds until the first job.
        RecogService.recogModel = false;
		
		_property.devCode = "5ZCI6IKL6L2M5ZY";
		
		return _errorMsg=="";
	}	
	RecogService.MyBinder _recogBinder ;
	ServiceConnection _recogConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _recogConn=null;
        }

        // Runs after the bind completes. Until it has run, _recogBinder is null and any job fails
        // in _dealer's catch block.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                _recogBinder = (RecogService.MyBinder) service;
                _iInitPlateIDSDK= _recogBinder.getInitPlateIDSDK();
                // A nonzero init code is copied into _nRet and _errorMsg, but the settings below
                // are still sent.
                if (_iInitPlateIDSDK != 0) {
                	_nRet = _iInitPlateIDSDK;
                	_errorMsg = "" + _iInitPlateIDSDK;
                }
                PlateCfgParameter cfgparameter= new PlateCfgParameter();
                cfgparameter.armpolice =4;
                cfgparameter.armpolice2 = 16;
                cfgparameter.embassy =0x000c;
                cfgparameter.individual = 0;
                cfgparameter.nContrast =0;
                cfgparameter.nOCR_Th = 0;
                cfgparameter.nPlateLocate_Th = 5;
                cfgparameter.onlylocation = 15;
                cfgparameter.tworowyellow = 2;
                cfgparameter.tworowarmy =6;
                cfgparameter.szProvince = "";
                cfgparameter.onlytworowyellow = 11;
                cfgparameter.tractor = 8;
                cfgparameter.bIsNight =1;
                cfgparameter.newEnergy = 24;
                cfgparameter.consulate =22;
                
                if ( _cameraRecogUtill ){
                	_imageformat=0;
                }
                
                
                _recogBinder.setRecogArgu(cfgparameter,_imageformat,_bVertFlip,_bDwordAligned );


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Each call starts one more worker thread running _dealer.
     */
    public void start(){
    	_stopped = false;
    	Thread t = new Thread(){
    		public void run(){
    			_dealer();
    		}
    	};
    	t.start();
    }
	
    /**
     * Setting _stopped first lets the loop end. The write lock then blocks until the worker gives
     * up its read lock, so the unbind and the null binder cannot race with doRecogDetail.
     */
    public void stop(){
    	
    	_stopped = true;
    	_stopPrivilege.writeLock().lock();
        
    	_context.unbindService(_recogConn);
    	_recogBinder = null;
    	
    	_stopPrivilege.writeLock().unlock();
    }

    
    /**
     * The region is copied into plateIDCfg at the start of every job, so a change takes effect
     * from the next frame.
     */
    class Region{
        public int left, right, top, bottom;
    }
    Region _region = new Region();
    
    public void setPlateRegion( int left, int right, int top, int bottom ){
    	_region.left=left;
    	_region.right=right;
    	_region.top=top;
    	_region.bottom=bottom;
    }
    
    public PlateRecognitionParameter getProperty(){
    	return _property;
    }
    
    
    /**
     * _newJob guards _inJob, _newJobArrived and the frame fields of _property. The worker holds
     * _stopPrivilege's read lock for its whole life.
     */
    Lock _newJob = new ReentrantLock();
    ReentrantReadWriteLock _stopPrivilege = new ReentrantReadWriteLock();
	boolean _stopped = false;
	boolean _inJob = false;
	boolean _newJobArrived = false;
    Handler _handler = null;
	
    /**
     * Returns false while a frame is queued or being recognized. The bytes are cloned, so the
     * caller may reuse its buffer.
     */
    public boolean processData( byte[] jpegbytedata, int width, int height, int rotate, Handler handler ) throws Exception {

		try{
			_newJob.lock();
			
			if ( _inJob ){
				return false;
			}
			
		
			_property.width=width;
			_property.height=height;
	        _property.picByte = jpegbytedata.clone();

	        // The angle maps to a code, for example 90 to 1 and 270 to 3. Any other angle leaves
	        // the previous bRotate in place.
	        switch( rotate ){
	        	case 0:		_property.plateIDCfg.bRotate = 0;	break;
	        	case 90:	_property.plateIDCfg.bRotate = 1;	break;
	        	case 180: 	_property.plateIDCfg.bRotate = 2; 	break;
	        	case 270: 	_property.plateIDCfg.bRotate = 3; 	break;
	        }
	        _handler=handler;
	        
	        _inJob = true;
	        _newJobArrived = true;
		}
		finally{
			_newJob.unlock();
		}
		return true;
    }
    
    /**
     * Read without the lock, so the answer may already be stale when it returns.
     */
    public boolean inJob(){
    	return _inJob;
    }

    
    /**
     * Copied to RecogService.recogModel at the start of each job.
     */
    public void enablePreciseRecMode(){
    	_preciseRecMode=true;
    }
    public void disablePreciseRecMode(){
    	_preciseRecMode=false;
    }
    
    
    // Worker loop: waits for submitted frames and posts recognition results to the handler.
    void _dealer(){
    	// Held until the loop exits, which is what stop waits for.
    	_stopPrivilege.readLock().lock();
    	
    	while( !_stopped ){
        	try{
        		_newJob.lock();
        		// The lock is released before sleeping so that processData can submit a frame
        		// during the 10 ms wait.
        		if ( _newJobArrived==false ){
        			_newJob.unlock();
        			Thread.sleep(10);
        			continue;
        		}
        		_inJob = true;
        		_newJobArrived=false;
        		_newJob.unlock();
        		_errorMsg="";
        		
        		RecogService.recogModel = _preciseRecMode;

        		_property.plateIDCfg.left = _region.left;
        		_property.plateIDCfg.right = _region.right;
        		_property.plateIDCfg.top = _region.top;
        		_property.plateIDCfg.bottom = _region.bottom;
        		
        		// Runs synchronously on this thread and blocks until the service returns the
        		// fields.
        		_fieldvalue = _recogBinder.doRecogDetail( _property );
        		_nRet = _recogBinder.getnRet();
        		
                if ( _nRet != 0 ) 
                    _errorMsg=""+_nRet;
                 
                Message m = new Message();
        		m.what= 101;
        		m.arg1=_nRet;
        		m.obj=_fieldvalue;
        		_handler.sendMessage( m );
        		
        		// Drops the frame reference after each result; this step is skipped when
        		// recognition throws.
        		_property.picByte = null;
        	}catch ( Exception x ){
        		x.printStackTrace();
        		// A failed recognition, as with no binder yet or after stop, still answers the
        		// handler, with -1 and no fields.
        		if ( _handler != null ){
        			Message m = new Message();
        			m.what= 101;
        			m.arg1=-1;
        			_handler.sendMessage( m );
        		}
        	}finally{
        		// Cleared even when recognition throws, so the next processData is accepted; kept
        		// while a frame that came in during the idle poll still waits.
        		_newJob.lock(); 		
        		if ( !_newJobArrived )
        			_inJob = false;
        		_newJob.unlock();
        	}
    	}
    	
		_stopPrivilege.readLock().unlock();
    }

}
