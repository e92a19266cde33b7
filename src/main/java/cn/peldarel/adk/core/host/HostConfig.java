/*
 * Base URLs for the api, media and pipe services, as public static fields that can be changed. The
 * static block switches all five to the test host when DebugSettings reports test mode; it runs
 * when the class is first used, before another class reads any of these fields.
 */
package cn.peldarel.adk.core.host;

import cn.peldarel.adk.base.mananger.DebugSettings;

public class HostConfig {

    public static String apiConeHost = "http://api.service.example/";
    public static String mediaConeHost = "http://api.service.example/";
    public static String pipeConeHost = "http://api.service.example/";
    public static String apiHost = "http://api2.service.example/";
    public static String pipeHost="http://pipe.service.example/";


    /**
     * Returns a fixed product id string.
     */
    public static String getProductId() {
		return "sweetcone";
	}
    
    static{
    	if (DebugSettings.getInstance().isTestMode()) {
    		apiConeHost = "http://test.service.example/";
    		mediaConeHost = "http://test.service.example/";
    		apiHost="http://test.service.example/";
    		pipeConeHost="http://test.service.example/";
    		pipeHost="http://test.service.example/";
    	}
    }
}
