/*
 * Four no-argument callbacks, one for each turn direction paired with up or down.
 */
package com.calberio.sensorgestrue.listener;

/**
 * 获取重力感应驱动的车做出的动作
 * 
 */
public interface DriveActionListener
{
    void onTurnLeftUp();
    
    void onTurnLeftDown();
    
    void onTurnRightUp();
    
    void onTurnRightDown();
}
