// jshell startup for the host example: imports the plug-in's packages and starts it in the host.
import com.ibm.director.services.etpc.datasource.*;
import com.ibm.director.services.etpc.datasource.common.*;
import com.ibm.director.services.etpc.datasource.napi.*;
import com.ibm.director.services.etpc.datasource.cim.*;
import host.Host;
Host.start();
System.out.println("plug-in started: " + (DataSourceActivator.getInstance() != null));
