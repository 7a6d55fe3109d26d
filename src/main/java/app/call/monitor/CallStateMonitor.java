package app.call.monitor;

import android.app.Service;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mirrors telephony call state into public flags. Every callback is wrapped so that an exception
 * is printed and never reaches the telephony framework.
 */
public class CallStateMonitor extends PhoneStateListener {

    public Boolean callActive = false;

    public Service service;

    public TelephonyManager telephonyManager;
    public CallHandler handler;

    public boolean callEnded = false;
    public boolean ringing = false;



    public CallStateMonitor(Service service, TelephonyManager telephonyManager){
        this.service = service;
        this.telephonyManager = telephonyManager;
        this.handler = new CallHandler();
    }

    public void startListening(){
        // The listener stays registered until stopListening passes LISTEN_NONE with this same
        // instance.
        telephonyManager.listen(this,PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening(){

        try {
            // Tolerates a null manager and swallows failures, so teardown never throws.
            if (telephonyManager!=null) {
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }




    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try{
            // With no service, every state is ignored, IDLE included, so the flags are not reset
            // either.
            if (service == null) return;
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING: //receive call
                    // The call is marked active before the handler runs. ringing is set
                    // afterwards, so it stays false if onCallStarted throws.
                    callActive = true;
                    handler.onCallStarted(service);
                    ringing = true;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK: //start call
                    callActive = true;
                    if (ringing) {

                    }

                    break;

                // IDLE clears all three flags whatever the previous state, so the next RINGING
                // starts from false.
                case TelephonyManager.CALL_STATE_IDLE: //end call
                    if (callActive){

                    }

                    callActive = false;
                    ringing = false;
                    callEnded = false;
                    break;

            }
        } catch (Exception e){
            e.printStackTrace();
        }



    }
}
