/*
 * Mutable fields and no methods, read and written by the SDK's activities through one shared
 * instance; the defaults describe a unit that has not been loaded yet.
 */
package co.bralenix.powzysdk_android;

/**
 * State of one unit shared through BralenixSDK.unitData with BralenixControlActivity and
 * BralenixUnitActivity1.
 */
public class BralenixUnitData
{
	protected BralenixUnit						unit;
	protected String							itemID;
	protected int								gameOrientation;
	protected boolean							haveUnit = false;
	protected float								sp = 1;
	protected float								screenIndex = 1;
	protected int[]								unitFlow;
	protected int								currentFlow = 0;
}
