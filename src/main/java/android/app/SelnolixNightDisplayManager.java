package android.app;

import android.os.RemoteException;

public class SelnolixNightDisplayManager {

    private ISelnolixNightDisplay mService;

    public SelnolixNightDisplayManager(ISelnolixNightDisplay service) {
        this.mService = service;
    }

    public void turnOn(){
        try{
            mService.turnOn();
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public void turnOff(){
        try{
            // The false argument makes this a temporary off. powerOff passes true.
            mService.turnOff(false);//turn off temporily until the service reset night display for next day.
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public void powerOff(){
        try{
            mService.turnOff(true);
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public void powerOn(){
        try{
            // This does not call turnOn. It asks the service to re-check the night display
            // settings.
            mService.checkNightDisplaySettings();
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**set color by int rgb value
     * @param color
     * 		first byte makes nothing,the following 3 bytes making the color value.
     */
    public void setColorTransform(int color){
        try {
            mService.setColorTransform(color);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**set color by r,g,b value
     * @param r red color value
     * @param g green color value
     * @param b blue color value
     *            note the max value is 0xff for each color.
     */
    public void setColorTransform(int r, int g, int b){
        try {
            mService.setColorTransform(rgbToInt(r, g, b));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private int rgbToInt(int r, int g, int b){

        int alpha = 30;
        // Alpha is fixed at 30 (0x1E) in the top byte. For r=0x12, g=0x34, b=0x56 this gives
        // 0x1E123456. Values are not masked, so g=0x100 spills into red's byte.
        return alpha << 24 | r << 16 | g << 8 | b;

    }

    /**
     * Stops any custom display transform, starts using the night display matrix if possible.
     * 在第二天重置护眼设置的模式
     */
    public void reset(){
        try {
            mService.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
