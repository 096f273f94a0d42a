/*
 * Wraps the TPC remote API in static helpers. They bind disk and fabric manager proxies, register
 * CIMOM, NAPI and SNMP data sources, run discovery and probe jobs on the server, and remove those
 * sources again. Every failure reaches the caller as an eTPCException that carries a user-facing
 * text and an ETPC_Constants code. A typical caller binds a proxy, adds a source, tests its
 * connection, discovers it and then probes it. Each job call submits an asynchronous job, blocks
 * in waitForJobToComplete and judges the finished status by the codes that getStatusCode names.
 * The add methods delete a half-registered source when the server rejects or throws, and they turn
 * the server's second message insert into an error id that the getCIMOM_Err_* and getNAPI_Err_*
 * pairs map to text and code.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.collector.QueueTimeoutException;
import com.ibm.director.tpc.common.TpcInit;
import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.CIMOMConnectionStatus;
import com.ibm.tpc.common.api.ICIMOMMgmtService;
import com.ibm.tpc.common.api.IJobMgmtService;
import com.ibm.tpc.common.api.INAPIMgmtService;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.StorageSubsystemType;
import com.ibm.tpc.common.api.SubsystemConnectionType;
import com.ibm.tpc.common.api.SubsystemCredentialStatus;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCRuntimeException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.ibm.tpc.common.api.napi.SSHKey;
import com.ibm.tpc.common.api.napi.UploadSshKeysInfo;
import com.ibm.tpc.disk.api.DiskVersion;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.FabricVersion;
import com.ibm.tpc.fabric.api.IAgentMgmtService;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.ibm.tpc.fabric.api.SNMPAgent;
import com.tivoli.sanmgmt.middleware.data.ServiceRegistry;
import com.tivoli.sanmgmt.middleware.data.UserSecurityContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

  /**
   * Every method is static and the class holds no state beyond the logger and constants, so each
   * call receives the bound proxy it works on as a parameter.
   */
  public class TPCAPIProxyImpl
  {

  private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
  private static final String CLASSNAME = TPCAPIProxyImpl.class.getName();
  /**
   * Pause in milliseconds between delete attempts in removeStorageSubsystems; 15000 ms is the "15
   * secs" its log lines mention.
   */
  private static final long DELETE_STORAGE_INTERVAL = 15000;
  /**
   * Bound on the attempt counter in removeStorageSubsystems; the counter is raised before each
   * call and tested with <=, so up to 21 delete calls are made.
   */
  private static final int DELETE_STORAGE_REPEATTIME = 20;
  /**
   * Number of throwing waits that waitAndRetry tolerates while a job is still RUNNING, before its
   * last unguarded wait.
   */
  private static final int MAXTIMEOUT = 3;

  /**
   * Classifies exception text by the first id it contains; the declaration order TIMEOUT, REFUSED,
   * UNKNOWN is the match priority, because getMsgId walks values() in that order.
   */
  private enum ExceptionMessageID {
    TIMEOUT ( "TIMEOUT"),
    REFUSED ("REFUSED"),
    UNKNOWN ("UNKNOWN");

    private String _msgStrId;
    private String _msgTxt;
    /**
     * _msgTxt wraps the id in double angle brackets, so TIMEOUT keeps "<<TIMEOUT>>" ready for
     * getMsgTxt.
     */
    ExceptionMessageID(String msgStrId){
      _msgStrId = msgStrId;
      _msgTxt = "<<"+_msgStrId+">>";
    }

    /**
     * Returns UNKNOWN for null and for text containing none of the ids. For example, "connect
     * TIMEOUT after REFUSED" gives TIMEOUT because TIMEOUT is tested first, and "no route" gives
     * UNKNOWN through the null check below.
     */
    public static ExceptionMessageID getMsgId(final String msgStr){

      ExceptionMessageID msgId = null;
      if(msgStr!=null){
        for(ExceptionMessageID value : ExceptionMessageID.values()){
          // indexOf is case-sensitive, so a lower-case "timeout" in the message does not match and
          // the result falls back to UNKNOWN.
          if(msgStr.indexOf(value._msgStrId)!=-1){
            msgId = value;
            break;
          }
        }

      }else{
        msgId = ExceptionMessageID.UNKNOWN;
      }

      if(msgId==null){
        msgId = ExceptionMessageID.UNKNOWN;
      }

      return msgId;

    }

    /**
     * Appends the wrapped id to the given text; for example "Error " with TIMEOUT gives "Error
     * <<TIMEOUT>>". A null prefix turns into the literal text "null" through string concatenation.
     */
    public String getMsgTxt(final String precedingMsgTxt){
      return precedingMsgTxt+_msgTxt;
    }

  }

  /**
   * Binds the DiskManagerService at pTPC_IP:pTPC_Port with the given credentials and proves the
   * binding works by fetching the API version before returning it. A null proxy, a
   * NullPointerException from the version call or an incompatible version all become
   * TPC_SERVER_ERROR_ERRORCODE, and remote communication failures become
   * TPC_REMOTE_ERROR_ERRORCODE.
   */
  @SuppressWarnings("unchecked")
  public static IDiskManagerService getDiskProxy( final String pTPC_User, final String pTPC_Pwd, final String pTPC_IP, final int pTPC_Port )
      throws eTPCException
      {
        String methodName = "getDiskProxy";

        try
        {

          // The credentials are only wrapped here, not checked locally, so bad credentials surface
          // later as a null proxy or as a failing version call.
          UserSecurityContext context = new UserSecurityContext( pTPC_User, pTPC_Pwd );

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC ServiceRegistry.bind function with IP: " + pTPC_IP
                + " and port: " + pTPC_Port );
          }

          // Unlike getFabricProxy, this bind also passes TpcInit.getTimeout() and false, so the
          // disk binding takes its timeout from TpcInit.
          IDiskManagerService mDiskProxy =
              (IDiskManagerService) ServiceRegistry.bind( pTPC_IP, pTPC_Port,"DiskManagerService", IDiskManagerService.class, context, TpcInit.getTimeout(), false );

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Completed TPC ServiceRegistry.bind function call with IP: " + pTPC_IP
                + " and port: " + pTPC_Port );
          }

          // A null binding gets the generic server error code rather than a login-specific one;
          // only the SEVERE log hints at credentials.
          if ( mDiskProxy == null )
          {
            logger.logp( Level.SEVERE, CLASSNAME, methodName, "Could not get Disk Manager Proxy! The mDiskProxy is null possibly because of the wrong user name or password?!" );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IDiskManagerService getAPIVersion function" );
          }

          DiskVersion mDiskVersion = null;
          // The version query is the first round trip over the new binding, so it must run before
          // the proxy is handed out; a binding that cannot answer it is never returned.
          try {
            mDiskVersion = (DiskVersion) mDiskProxy.getAPIVersion();
          } catch (NullPointerException e) {
            // This exception happen when the TPC user name or password is invalid
            logger.logp( Level.SEVERE, CLASSNAME, methodName, "Could not get Disk Manager Proxy because of invalid tpc user name or password!" + " Exception : " + e.getMessage() );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from calling TPC IDiskManagerService getAPIVersion function" );
          }

          // A proxy whose server API version isCompatible rejects is refused, so this method
          // returns no binding whose calls may not match the local API classes; both versions are
          // logged at WARNING for diagnosis.
          if ( ! mDiskVersion.isCompatible() )
          {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "The local API jar is incompatible with the version of the API on the server. "
                + "Server version: " + mDiskVersion.getVersion() + "," + "               Local version: " + DiskVersion.getLocalVersion() );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Disk -> Server version: " + mDiskVersion.getVersion() + " Local version: " + DiskVersion.getLocalVersion() );
          }

          return mDiskProxy;

        }
        catch ( TPCServerException e ) {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured: ", e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
        catch ( TPCRemoteException e ) {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Remote Server exception occured: ", e );
          throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
        }
        catch ( Exception e )
        {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "A TPC exception occured: ", e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
      }

  /**
   * Performs the same bind, version fetch and compatibility check as getDiskProxy for the
   * FabricManagerService, but binds with the five-argument form that passes no timeout.
   */
  @SuppressWarnings("unchecked")
  public static IFabricManagerService getFabricProxy( final String pTPC_User, final String pTPC_Pwd, final String pTPC_IP, final int pTPC_Port )
      throws eTPCException
      {
        String methodName = "getFabricProxy";

        try
        {
          UserSecurityContext context = new UserSecurityContext( pTPC_User, pTPC_Pwd );

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC ServiceRegistry.bind function with IP: " + pTPC_IP
                + " and port: " + pTPC_Port );
          }

          IFabricManagerService mFabricProxy =
              (IFabricManagerService) ServiceRegistry.bind( pTPC_IP, pTPC_Port, "FabricManagerService", IFabricManagerService.class, context );

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Completed TPC ServiceRegistry.bind function call with IP: " + pTPC_IP
                + " and port: " + pTPC_Port );
          }

          // As in getDiskProxy, a null binding is reported with the generic server code and logged
          // as a likely credential problem.
          if ( mFabricProxy == null )
          {
            logger.logp( Level.SEVERE, CLASSNAME, methodName, "Could not get Fabric Manager Proxy! Wrong user name or password?!" );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService getAPIVersion function" );
          }
          FabricVersion mFabricVersion = null;
          try {
            // The first call over the fabric binding; a NullPointerException here is mapped like
            // the disk case, but its message is not added to the log.
            mFabricVersion = (FabricVersion) mFabricProxy.getAPIVersion();
          } catch (NullPointerException e) {
            // This exception happen when the TPC user name or password is invalid
            logger.logp( Level.SEVERE, CLASSNAME, methodName, "Could not get Fabric Manager Proxy because of invalid tpc user name or password!" );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Return from calling TPC IFabricManagerService getAPIVersion function" );
          }
          // A version mismatch stops the method here, so callers only receive fabric proxies whose
          // version check passed.
          if ( ! mFabricVersion.isCompatible() )
          {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "The local API jar is incompatible with the version of the API on the server. "
                + "Server version: " + mFabricVersion.getVersion() + ", " + "Local version: " + FabricVersion.getLocalVersion() );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }

          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Fabric -> Server version: " + mFabricVersion.getVersion() + " Local version: " + FabricVersion.getLocalVersion() );
          }

          return mFabricProxy;

        }
        catch ( TPCServerException e ) {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
        catch ( TPCRemoteException e ) {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e );
          throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
        }
        catch ( Exception e )
        {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "A TPC exception occured: ", e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
      }

  /**
   * Registers one CIMOM built from the arguments and returns the local CIMOM object. The add
   * counts as successful only when the server echoes exactly one id equal to pCIMOM_URL; anything
   * else deletes that URL and throws. Server and remote exceptions from the add also delete the
   * URL first, then derive a detailed error from the message inserts.
   */
  public static CIMOM addCIMOM( final ICIMOMMgmtService pProxy, final String pCIMOM_Alias, final String pCIMOM_Protocol,
      final String pCIMOM_User, final String pCIMOM_Pwd, final String pCIMOM_Namespace, final String pCIMOM_URL )
          throws eTPCException
          {
    String methodName = "addCIMOM";
    // Created before the try, so that every catch block below can read its service URL for the
    // rollback delete.
    CIMOM newCIMOM = new CIMOM();

    try
    {
      newCIMOM.setDisplayName( pCIMOM_Alias );
      newCIMOM.setProtocol( pCIMOM_Protocol );
      newCIMOM.setUserId( pCIMOM_User );
      newCIMOM.setPassword( pCIMOM_Pwd );
      newCIMOM.setInteropSchemaNamespace( pCIMOM_Namespace );
      newCIMOM.setServiceUrl( pCIMOM_URL );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.addCIMOMs(new CIMOM[] {newCIMOM}) " );
      }

      // The single CIMOM is wrapped in a one-element array, which lets the check below expect
      // exactly one returned id.
      String[] returnvals = pProxy.addCIMOMs( new CIMOM[] { newCIMOM } );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.addCIMOMs(new CIMOM[] {newCIMOM})" );
      }

      // The add succeeded only if the single returned value is the CIMOM URL
      if(returnvals!=null
          && returnvals.length==1
          && returnvals[0].equals(pCIMOM_URL)
          ) {
        if((logger.isLoggable(Level.FINEST) )){
          logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call addCIMOMs(CIMOM[] aCIMOM) returned array:" + Arrays.toString(returnvals)); }

      } else {
        // remove CIMOM IPs in case adding fails for one reason or another
        try
        {
          // A null or empty URL skips the delete, since nothing with that key could have been
          // registered.
          final String CIMOM_URL = newCIMOM.getServiceUrl();
          if ( CIMOM_URL != null && CIMOM_URL.length() > 0 )
          {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the CIMOM data source in case failed to connect TPC server with IP: " + CIMOM_URL );
            if ( logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.deleteCIMOMs(new String[]{CIMOM_URL})" );
            }
            pProxy.deleteCIMOMs( new String[] { CIMOM_URL } );
            if ( logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.deleteCIMOMs(new String[]{CIMOM_URL})" );
            }
          }
        }
        catch ( TPCRemoteException tpce )
        {
          // Here a failing rollback is fatal: its exception replaces the rejected add, unlike the
          // server and remote catches further down, which only log rollback failures.
          final String ERROR_MSG = "Removing the CIMOM data source failed with a Remote TPC exception: ";
          logger.logp( Level.WARNING, CLASSNAME, methodName, ERROR_MSG, tpce );
          throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpce );
        }
        catch ( TPCServerException tpce )
        {
          final String ERROR_MSG = "Removing the CIMOM data source failed with a TPC Server exception: ";
          logger.logp( Level.WARNING, CLASSNAME, methodName, ERROR_MSG, tpce );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce );
        }
        catch ( Exception e )
        {
          final String ERROR_MSG = "Removing the CIMOM data source failed with a TPC exception: ";
          logger.logp( Level.SEVERE, CLASSNAME, methodName, ERROR_MSG, e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
        // The add was rejected even when the rollback delete succeeded
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
      }

      return newCIMOM;

    }
    catch ( TPCServerException e ) {
      // A server-side failure of the add itself: the URL is deleted first, then the error id is
      // taken from the message inserts.
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Remote Exception occur when add CIMOM", e );

      // remove CIMOM IPs in case adding fails for one reason or another
      try
      {
        // The rollback repeats the delete used after a rejected reply, but its failures are only
        // logged, so the caller sees the add error and not the cleanup error.
        final String CIMOM_URL = newCIMOM.getServiceUrl();
        if ( CIMOM_URL != null && CIMOM_URL.length() > 0 )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the CIMOM data source in case failed to connect TPC server with IP: " + CIMOM_URL );
          }
          pProxy.deleteCIMOMs( new String[] { CIMOM_URL } );
        }
      }
      catch ( TPCRemoteException tpce )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the CIMOM data source failed", tpce );
      }
      catch ( TPCServerException tpce )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the CIMOM data source  failed", tpce );
      }
      // Example: inserts {"x","TIMEOUT"} give TIMEOUT, which maps to TIMEOUT_ERRORCODE and the
      // retry text. With fewer than two inserts the id stays UNKNOWN_ISSUE, which matches no
      // branch and ends as TPC_SERVER_ERROR_ERRORCODE with the contact-administrator text.
      String [] msgDetailIds = e.getTPCMessage().getMsgInserts();
      String msgDetailId = "UNKNOWN_ISSUE";
      if (msgDetailIds.length > 1){
        // The detail id is taken from the second message insert
        msgDetailId = msgDetailIds[1];
        logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC msgDetailId = " + msgDetailId);
      }
      // The message id test only applies when the inserts gave no detail id, so a detail id from
      // the inserts always wins over this rule.
      if(e.getTPCMessage().toString().contains("HWN021537E") && msgDetailId.equalsIgnoreCase("UNKNOWN_ISSUE") ){
        // This message without a detail id is reported as a refused connection
        msgDetailId = "REFUSED";
      }

      // Text and code are looked up separately from the same id; they stay consistent only while
      // the two lookup chains list the same ids.
      throw new eTPCException( getCIMOM_Err_msg(msgDetailId) ,getCIMOM_Err_code( msgDetailId ), e);
    }
    catch ( TPCRemoteException e ) {
      // Same rollback as the server case, but without the message id rule, so a remote failure
      // with fewer than two inserts ends as the generic server code.
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Remote Exception occur when add CIMOM", e );

      // remove CIMOM IPs in case adding fails for one reason or another
      try
      {
        final String CIMOM_URL = newCIMOM.getServiceUrl();
        if ( CIMOM_URL != null && CIMOM_URL.length() > 0 )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the CIMOM data source in case failed to connect TPC server with IP: " + CIMOM_URL );
          }
          pProxy.deleteCIMOMs( new String[] { CIMOM_URL } );
        }
      }
      catch ( TPCRemoteException tpce )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the CIMOM data source failed", tpce );
      }
      catch ( TPCServerException tpce )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the CIMOM data source  failed", tpce );
      }
      String [] msgDetailIds = e.getTPCMessage().getMsgInserts();
      String msgDetailId = "UNKNOWN_ISSUE";
      if (msgDetailIds.length > 1){
        // The detail id is taken from the second message insert
        msgDetailId = msgDetailIds[1];
      }
      throw new eTPCException( getCIMOM_Err_msg(msgDetailId) ,getCIMOM_Err_code( msgDetailId ), e);
    }

          }

  /**
   * Discovers devices from every CIMOM the server knows, not just one. A null or empty id list is
   * a no-op. One discovery job covers all ids, it is waited on synchronously, and only SUCCESSFUL
   * (1) and PARTIAL_FAILURE (4) are accepted; other statuses throw the generic server error.
   */
  public static void discoverCIMOMs( final ICIMOMMgmtService pProxy, final IJobMgmtService pJobProxy ) throws eTPCException
  {
    String methodName = "discoverCIMOMs";
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getCIMOMIDs()" );
      }
      // All registered ids are fetched here, so newly added CIMOMs are rediscovered together with
      // existing ones.
      final String[] mCIMOMs = pProxy.getCIMOMIDs();
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from  TPC IFabricManagerService.getCIMOMIDs()" );
      }

      if ( mCIMOMs == null || mCIMOMs.length == 0 ) {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "No CIMOMs to be discovered!" );
        }
      }
      else {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "CIMOMs to be discovered:" + Arrays.toString( mCIMOMs ) );
        }
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.discoverDevicesFromCIMOM(mCIMOMs)" );
        }
        // discoverDevicesFromCIMOM returns only a job handle; the wait below replaces it with the
        // finished result, whose status drives the checks.
        TPCAsyncResult result = pProxy.discoverDevicesFromCIMOM( mCIMOMs );

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.discoverDevicesFromCIMOM(mCIMOMs)" );
        }
        // Blocks the calling thread until the job ends; its job id must come from the handle just
        // returned.
        result = pJobProxy.waitForJobToComplete( result.getJobId() );

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call discoverDevicesFromCIMOM(String[] cimomIDs) returned" );
        }

        // 1 = successful, 4 = partial failure
        if ( result.getStatus() != 1 && result.getStatus() != 4 )
        {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "Discovery failed with code \"" + getStatusCode( result ) + "\"!" );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
        }

        // A partial failure is logged and tolerated, so this void overload gives callers no way to
        // tell it from full success; the next overload returns the status instead.
        if ( result.getStatus() == 4 )
        {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: Discovery partially failed. Program will continue." );
        }
      }
    }
    catch ( TPCServerException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured trying to run the job: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( TPCRemoteException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured trying to run the job: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC exception trying to run the job: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
  }

  //returns result.getStatus()
  public static int discoverCIMOMs( final ICIMOMMgmtService pProxy, final IJobMgmtService pJobProxy, final String pCIMOM_Url ) throws eTPCException
  {
    // Runs discovery for the single CIMOM pCIMOM_Url and returns the job status, which can only be
    // 1 or 4 when the method returns normally; any other status throws the generic server error.
    String methodName = "discoverCIMOMs";
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "CIMOMs to be discovered:" + pCIMOM_Url );
      }

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC ICIMOMMgmtService.discoverDevicesFromCIMOM(new String[]{pCIMOM_Url})" );
      }

      // A one-element array limits the job to this URL; the URL is passed as given and not
      // validated locally.
      TPCAsyncResult result = pProxy.discoverDevicesFromCIMOM( new String[] { pCIMOM_Url } );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC ICIMOMMgmtService.discoverDevicesFromCIMOM(new String[]{pCIMOM_Url})" );
      }

      // Waits on the separate job service, unlike the probe methods, which wait through the disk
      // or fabric proxy itself.
      result = pJobProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call discoverDevicesFromCIMOM(String[] cimomIDs) returned" );
      }

      // logAsyncResult logs any return exception at SEVERE even when the status is later accepted,
      // and walks nested sub-job results recursively.
      logAsyncResult( result );

      if ( result.getStatus() != 1 && result.getStatus() != 4 )
      {
        logger.logp( Level.SEVERE, CLASSNAME, methodName, "Discovery failed with code \"" + getStatusCode( result ) + "\"!" );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
      }

      if ( result.getStatus() == 4 )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: Discovery partially failed. The process will continue." );
      }
      return result.getStatus();
    }
    catch ( TPCServerException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured during discover cimoms: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( TPCRemoteException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured during discover cimoms: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
    }
    catch ( InvalidParameterException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "A TPC InvalidParameterException happened during discover cimoms: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( MissingParameterException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "A TPC MissingParameterException happened during discover cimoms: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "An exception occured during discover cimoms: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
  }

  /**
   * Registers one SNMP agent and confirms that the server knows it: first from the ids returned by
   * the add, then, if the IP is absent there, by listing all agents. Returns the locally built
   * SNMPAgent. An unconfirmed agent raises the generic server error, and every other exception is
   * collapsed into that code without a cause.
   */
  public static SNMPAgent addSNMP( final IAgentMgmtService pProxy, final String pSNMP_IpAddr, final String pSNMP_DNS,
      final String pSNMP_rCommunity, final String pSNMP_rwCommunity ) throws eTPCException
      {
    String methodName = "addSNMP";
    try
    {
      SNMPAgent newSNMP = new SNMPAgent( pSNMP_IpAddr, pSNMP_DNS, pSNMP_rCommunity, pSNMP_rwCommunity );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "addSNMPAgents(" + pSNMP_IpAddr + " " + pSNMP_DNS + ")" );
      }

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.addSNMPAgents(new SNMPAgent[] {newSNMP})" );
      }

      String[] returnvals = pProxy.addSNMPAgents( new SNMPAgent[] { newSNMP } );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.addSNMPAgents(new SNMPAgent[] {newSNMP})" );
      }

      // Set once either lookup finds pSNMP_IpAddr; it stays false only if both the returned ids
      // and the full agent list miss it.
      Boolean foundAgent = false;

      if ( returnvals != null ) {

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call addSNMPAgents(" + pSNMP_IpAddr + ") returned:" + returnvals.length );
          logger.logp( Level.FINEST, CLASSNAME, methodName, Arrays.toString( returnvals ) );
        }

        for ( String val : returnvals )
        {
          // The match is exact String.equals on the IP text, so a returned id must be the same
          // string that was passed in.
          if ( val.equals( pSNMP_IpAddr ) )
          {
            foundAgent = true;
            break;
          }
        }
      }

      // If the SNMP agent is not returned, get the all SNMP agents configured in TPC server to make sure it exists
      if ( !foundAgent )
      {
        SNMPAgent[] agents = null;
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getSNMPAgents()" );
        }

        // Falls back to the full agent list, searched with the same exact IP match, when the add
        // did not return a matching id.
        agents = pProxy.getSNMPAgents();
        if ( agents == null && logger.isLoggable( Level.WARNING ) )
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getSNMPAgents(), returned NULL agents." );

        if ( logger.isLoggable( Level.FINEST ) )
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getSNMPAgents(), returned: " + agents.length );

        for ( SNMPAgent agent : agents )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, agent.getIpAddress() );
          }

          // Any agent with this IP counts, so an agent registered earlier with other community
          // strings also satisfies the check.
          if ( agent.getIpAddress().equals( pSNMP_IpAddr ) ) {
            foundAgent = true;
            break;
          }
        }
      }

      if ( !foundAgent )
      {
        logger.logp( Level.SEVERE, CLASSNAME, methodName, "Could not add SNMP Agent to TPC!" );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
      }
      return newSNMP;
    }
    catch ( eTPCException e ) {
      throw e;
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "The API call addSNMPAgents() failed due to exception: ", e );
      // No cause is attached here, so only the SEVERE log entry keeps the original stack trace.
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
    }
      }

  /**
   * Starts an SNMP discovery job for one IP, waits for it and returns that same IP when the status
   * is 1 or 4. The IP fills both address arrays of discoverSNMPAgents. probeFabric calls this with
   * empty user id and password strings and "TRUE" for the last two flags.
   */
  public static String discoverSNMPAgent( final IAgentMgmtService pProxy, final IJobMgmtService pJobProxy, final String pSNMP_IpAddr, final String pSNMP_Community,
      final String pSNMP_UserId, final String pSNMP_Password, final String pSNMP_RunOOB, final String pSNMP_RunIPWalk ) throws eTPCException
      {
    String methodName = "discoverSNMPAgent";
    try
    {

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "SNMP Agent to discover:" + pSNMP_IpAddr + "," + pSNMP_UserId
            + "," + pSNMP_RunOOB + "," + pSNMP_RunIPWalk );
      }

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName,
            "Calling TPC IFabricManagerService.discoverSNMPAgents(new String[]{pSNMP_IpAddr}, new String[]{pSNMP_IpAddr}, pSNMP_Community, pSNMP_UserId, pSNMP_Password, pSNMP_RunOOB, pSNMP_RunIPWalk)" );
      }

      // Submits the job with the same one-element array for both address parameters, so discovery
      // is limited to this agent's address.
      TPCAsyncResult result = pProxy.discoverSNMPAgents( new String[] { pSNMP_IpAddr }, new String[] { pSNMP_IpAddr }, pSNMP_Community, pSNMP_UserId,
          pSNMP_Password, pSNMP_RunOOB, pSNMP_RunIPWalk );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName,
            "Returned from TPC IFabricManagerService.discoverSNMPAgents(new String[]{pSNMP_IpAddr}, new String[]{pSNMP_IpAddr}, pSNMP_Community, pSNMP_UserId, pSNMP_Password, pSNMP_RunOOB, pSNMP_RunIPWalk)" );
      }

      // Waits through pJobProxy; when called from probeFabric, this is the fabric proxy itself.
      result = pJobProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call discoverSNMPAgents() returned:" );
      }

      // This is done to provide the detail return
      logAsyncResult( result );

      if ( result.getStatus() != 1 && result.getStatus() != 4 )
      {
        logger.logp( Level.SEVERE, CLASSNAME, methodName, "Discovery failed with code \"" + getStatusCode( result ) + "\"!" );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
      }

      if ( result.getStatus() == 4 )
      {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: Discovery partially failed. The process will continue" );
      }

      return pSNMP_IpAddr;
    }
    catch ( eTPCException e ) {
      throw e;
    }
    catch ( TPCServerException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured during SNMP discover: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( TPCRemoteException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Remote Server exception occured during SNMP discover: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC discover SNMP Exception: ", e );
      // As in addSNMP, the cause is dropped here and survives only in the log.
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
    }
      }

  /*
	 * pDevice may be a device ID, "all", or empty to take the first device of the CIMOM.
	 */
  public static int probeStorageSubsystem( final IDiskManagerService pProxy, final String pDevice, final String pCIMOM_Url ) throws eTPCException
  {
    // Lists the CIMOM's devices, picks the target set, then runs two probe jobs in a fixed order,
    // type 2 and then type 4, waiting on each. Unlike discovery, a partial failure (4) aborts with
    // SC_PROBE_PARTIAL_FAILED_ERRORCODE. When the method returns normally it returns the status of
    // the second job, which must then be 1.
    String methodName = "probeStorageSubsystem";
    TPCAsyncResult result = null;
    ArrayList<String[]> mSS_IDs = null;
    ArrayList<String> mDeviceList = new ArrayList<String>();
    String mDevice[] = null;
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IDiskManagerService.getCIMOMtoDevices(pCIMOM_Url): " + pCIMOM_Url );
      }

      // Each entry is a String array: element 0 is only logged, and element 1 is the device id
      // that is probed. Null entries and entries shorter than two are skipped.
      mSS_IDs = pProxy.getCIMOMtoDevices( pCIMOM_Url );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IDiskManagerService.getCIMOMtoDevices(pCIMOM_Url): " + pCIMOM_Url );
      }
    }
    catch ( TPCServerException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMOMtoDevices for cimom url: " + pCIMOM_Url + " threw a tpc server exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( TPCRemoteException e ) {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMOMtoDevices for cimom url: " + pCIMOM_Url + " threw a tpc remote exception: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMOMtoDevices for cimom url: " + pCIMOM_Url + " threw an exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
    }

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call getCIMOMtoDevices(" + pCIMOM_Url + ") returned:" );
    }
    if(mSS_IDs != null){
      for ( final String[] dev_list : mSS_IDs )
      {
        if ( dev_list != null && dev_list.length >= 2 )
        {
          if ( logger.isLoggable( Level.FINEST ) )
            logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
          mDeviceList.add( dev_list[1] );
        }
      }
    }

    // Zero usable entries means the CIMOM answered but manages nothing; this gets
    // CIMOM_NOT_MANAGING_DEVICES rather than a server error, so callers can tell a configuration
    // issue from a failure.
    if(mDeviceList.size() ==0){
      //This case is when the CIMOM is valid, but doesn't manage any devices
      logger.logp(Level.WARNING, CLASSNAME, methodName, "The mSwitchList size is 0.  This means the cimom with url " + pCIMOM_Url + " does not manage any devices." );
      throw new eTPCException( "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.", ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES);
    }


    // Example with devices [A, B]: pDevice null or blank gives [A]; "ALL" in any case gives [A,
    // B]; " B " gives [B] after trimming; "C" throws CIMOM_NOT_MANAGING_DEVICES.
    if ( pDevice == null || pDevice.trim().equals( "" ) )
    {
      // Taking one arbitrarily.
      mDevice = new String[] { mDeviceList.get( 0 ) };

    }
    else
    {
      if ( pDevice.equalsIgnoreCase( "all" ) )
      {
        // Taking all devices
        mDevice = mDeviceList.toArray( new String[mDeviceList.size()] );

      }
      else
      {
        // Taking the one provided ...
        if ( mDeviceList.contains( pDevice.trim() ) )
        {
          mDevice = new String[] { pDevice.trim() };
        }
        else
        {
          //Device list doesn't contain this device
          throw new eTPCException( "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.", ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES);
        }
      }

    }

    if(logger.isLoggable(Level.FINEST)){
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Taking this device: " + Arrays.toString( mDevice ) + " --> Basic Subsystem Probe" );
    }

    try
    {
      result = null;

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName,
            "Calling TPC IDiskManagerService.probeStorageSubsystems(mDevice, ICollectionTypeConstants.BASIC)" );
      }
      // Type 2 is the collection that the log labels BASIC; the type 4 probe below runs only after
      // this job has finished with status 1.
      result = pProxy.probeStorageSubsystems( mDevice, 2 );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName,
            "Returned from TPC IDiskManagerService.probeStorageSubsystems(mDevice, ICollectionTypeConstants.BASIC)" );
      }
      // The disk proxy itself serves as the job service here, so no separate IJobMgmtService is
      // needed.
      result = pProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call probeStorageSubsystems(devices, 2) returned:" );
      }

      logAsyncResult( result );

      // Status 4 and every other non-success status get different codes, so callers can separate a
      // partial probe from a failed one.
      if ( result.getStatus() != 1 ) {
        if ( result.getStatus() == 4 ) {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: StorageSubsystem Basic Probe partially failed, terminate the process." );
          throw new eTPCException( "Probing partially failed.Please ensure the switch or storage is in usable state, and retry.", ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE);
        }
        else {
          throw new eTPCException( "probing failed: " + getStatusCode( result ), ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
        }
      }
    }
    catch(eTPCException myEx){
      throw myEx;
    }
    catch ( TPCRemoteException e ) {
      // These catches drop the cause; only the WARNING log keeps the stack trace.
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe CIMOM Exception: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE );
    }
    catch ( TPCServerException e ) {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe CIMOM Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
    }
    catch ( InvalidParameterException e ) {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe CIMOM Exception: ", e );
      throw new eTPCException( "Storage Control probe failed due to invalid parameter. Ensure that the data source category is entered correctly. Please remove the data source and retry.", ETPC_Constants.SC_PROBE_FAILED_INVALID_PARAMTER_ERROR_CODE );
    }
    catch ( MissingParameterException e ) {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe CIMOM Exception: ", e );
      throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_MISSING_PARAMETERS_ERROR_CODE );
    }

    if(logger.isLoggable( Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName, "--> SS Mappings Probe" ); }

    try
    {
      result = null;

      // The type 4 probe reuses the same device set; the log labels it the mappings probe.
      result = pProxy.probeStorageSubsystems( mDevice, 4 );

      result = pProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call probeStorageSubsystems(devices, 4) returned:" );
      }

      logAsyncResult( result );

      if ( result.getStatus() != 1 ) {
        if ( result.getStatus() == 4 ) {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: StorageSubsystem Mappings Probe partially failed, terminate the process" );
          throw new eTPCException( "Probing partially failed.Please ensure the switch or storage is in usable state, and retry.", ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE );
        }
        else {
          throw new eTPCException( "probing failed: " + getStatusCode( result ), ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
        }
      }

    } catch ( eTPCException e )
    {
      throw e;
    } catch ( Exception e )
    {
      // Any non-eTPCException from the second probe collapses into SC_PROBE_FAILED_ERROR_CODE, a
      // coarser mapping than the first probe's per-type catches.
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe CIMOM storage subsystem Exception", e );
      throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
    }

    return result.getStatus();
  }

  /*
	 * pDevice may be a fabric WWN, "all", or empty to take the first fabric of the CIMOM's switches.
	 * Returns the switches managed by the CIMOM.
	 */
  public static ArrayList<String> probeFabric( final IFabricManagerService pProxy, final String pDevice, final String pCIMOM_Url )
      throws eTPCException
      {
    // Maps the CIMOM's switches to fabric WWNs and picks the fabrics to probe. It then registers
    // and discovers an SNMP agent for the IP of every switch in those fabrics, runs one fabric
    // probe job for all chosen fabrics and one zoning probe job per fabric. In every job only
    // status 1 lets the method continue.
    String methodName = "probeFabric(IFabricManagerService pProxy, String pDevice, String pCIMOM_Url)";
    TPCAsyncResult result = null;
    ArrayList<String[]> mSwitch_IDs = null;
    ArrayList<String> mSwitchList = new ArrayList<String>();
    // A HashSet collapses switches that share a fabric, so two switches in fabric F yield one F;
    // its iteration order decides which fabric the empty-pDevice case takes.
    HashSet<String> mFabricSet = new HashSet<String>();
    ArrayList<String> mFabricList = new ArrayList<String>();
    String mDevice[] = null;
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getCIMOMtoDevices(pCIMOM_Url): " + pCIMOM_Url );
      }
      // Any failure of this lookup becomes the generic server error, without the per-type mapping
      // used in probeStorageSubsystem.
      mSwitch_IDs = pProxy.getCIMOMtoDevices( pCIMOM_Url );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getCIMOMtoDevices(pCIMOM_Url): " + pCIMOM_Url );
      }
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMOMtoDevices call for cimom url: " + pCIMOM_Url + " failed with exception:", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
    }
    if(  logger.isLoggable( Level.FINEST ) ){ logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call getCIMOMtoDevices(" + pCIMOM_Url + ") returned:" ); }
    if(mSwitch_IDs != null){
      for ( final String[] dev_list : mSwitch_IDs )
      {
        if ( dev_list != null && dev_list.length >= 2 )
        {
          if ( logger.isLoggable( Level.FINEST ) )
            logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
          mSwitchList.add( dev_list[1] );
        }
      }
    }

    if(mSwitchList.size() == 0){
      //This case is when the CIMOM is valid, but doesn't manage any devices
      logger.logp(Level.WARNING, CLASSNAME, methodName, "The mSwitchList size is 0.  This means the cimom with url " + pCIMOM_Url + " does not manage any devices." );
      throw new eTPCException( "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.", ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES);
    }

    // Get the Fabric WWN which correspond to the switches
    for ( final String aSwitch : mSwitchList )
    {
      try
      {
        String fabricID = null;
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getFabricWWNForSwitchWWN(aSwitch): " + aSwitch );
        }
        fabricID = pProxy.getFabricWWNForSwitchWWN( aSwitch );
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getFabricWWNForSwitchWWN(aSwitch): " + fabricID );
        }
        // Switches without a fabric are skipped; if none of them has one, the check below raises
        // CIMOM_NOT_MANAGING_DEVICES.
        if ( fabricID != null ) mFabricSet.add( fabricID );
      }
      catch ( final Exception e )
      {
        logger.logp( Level.SEVERE, CLASSNAME, methodName, "Failed to get fabric wwn from the switch: " + aSwitch + " due to Exception:", e );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
      }
    }
    mFabricList.addAll( mFabricSet );
    if(mFabricList.size()==0){
      throw new eTPCException( "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.", ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES);

    }
    if(logger.isLoggable(Level.FINEST)){
      logger.logp( Level.FINEST, CLASSNAME, methodName, "The switches are part of the following fabric(s)" + Arrays.toString( mFabricList.toArray( new String[0] ) ) );
    }

    // The same selection rules as probeStorageSubsystem apply, but to fabric WWNs: empty takes the
    // first, "all" takes every fabric, and any other value must be an exact trimmed match.
    if ( pDevice == null || pDevice.trim().equals( "" ) )
    {
      // Taking one arbitrarily.

      mDevice = new String[] { mFabricList.get( 0 ) };

    }
    else
    {
      if ( pDevice.equalsIgnoreCase( "all" ) )
      {
        // Taking all fabrics
        mDevice = mFabricList.toArray( new String[mFabricList.size()] );

      }
      else
      {
        // Taking the one provided ...
        if ( mFabricList.contains( pDevice.trim() ) )
        {
          mDevice = new String[] { pDevice.trim() };
        }
        else
        {
          //Device list doesn't contain this device
          throw new eTPCException( "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.", ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES);
        }
      }

    }

    // Only the IP attribute is requested, because that IP is the address the SNMP agent is
    // registered and discovered under.
    String[] fabricAttrNames = new String[] { "IP_ADDRESS" };

    for ( final String dev : mDevice )
    {
      if(logger.isLoggable(Level.FINEST)){
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Taking this fabric: " + dev );
      }
      for ( final String aSwitch : mSwitchList )
      {
        // The fabric lookup is repeated for every switch and chosen fabric instead of reusing the
        // earlier result, which costs one remote call per pair. It sits outside the try below, so
        // those catches do not translate its failures.
        if ( dev.equals( pProxy.getFabricWWNForSwitchWWN( aSwitch ) ) )
        {
          try
          {
            // Creating an SNMP Agent ...
            String switchIP = null;
            HashMap<String, Object>[] switchAttrs = null;


            if (  logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getSwitchAttributes(new String[]{" + aSwitch
                  + "}, new String[]{" + "IP_ADDRESS" + "})" );
            }
            switchAttrs = pProxy.getSwitchAttributes( new String[] { aSwitch }, fabricAttrNames );
            if (  logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getSwitchAttributes(new String[]{" + aSwitch
                  + "}, new String[]{" + "IP_ADDRESS" + "})" );
            }
            if ( switchAttrs != null && switchAttrs.length != 0 )
            {
              // the last returned IP address is used
              for ( final HashMap<String, Object> attr : switchAttrs )
              {
                // attr.get returns null when the key is missing, so a later map without the key
                // wipes an IP set by an earlier one.
                switchIP = (String) attr.get( "IP_ADDRESS" );
              }
            }
            else
            {
              logger.logp( Level.WARNING, CLASSNAME, methodName, "The API call getSwitchAttributes() returned null" );
            }

            if ( switchIP != null )
            {
              SNMPAgent addSNMP_result = null;
              String dns = null;
              // The community strings are fixed; the read one is also passed on to the discovery
              // call below.
              String rCommunity = new String( "public" );
              String rwCommunity = new String( "private" );
              // pProxy is passed where an IAgentMgmtService is expected, so the fabric service
              // also acts as the agent service here.
              addSNMP_result = TPCAPIProxyImpl.addSNMP( pProxy, switchIP, dns, rCommunity, rwCommunity );
              if ( addSNMP_result != null )
              {
                if ( logger.isLoggable( Level.FINEST ) ) {
                  logger.logp( Level.FINEST, CLASSNAME, methodName, "addSNMP(" + switchIP + ") returned:" + addSNMP_result.getIpAddress() );
                }
                // Empty user id and password strings, plus "TRUE" for both trailing flags, are
                // passed on to discoverSNMPAgent unchanged.
                String userId = new String();
                String passwd = new String();
                String outOfBand = new String( "TRUE" );
                String runIPWalk = new String( "TRUE" );
                String discoverSNMP_result =
                    discoverSNMPAgent( pProxy, pProxy, switchIP, rCommunity, userId, passwd, outOfBand, runIPWalk );
                if ( discoverSNMP_result != null )
                {
                  if ( logger.isLoggable( Level.FINEST ) )
                    logger.logp( Level.FINEST, CLASSNAME, methodName,
                        "discoverSNMPAgent(" + switchIP + ") returned:" + discoverSNMP_result );
                } else {
                  if ( logger.isLoggable( Level.FINEST ) )
                    logger.logp( Level.FINEST, CLASSNAME, methodName,
                        "discoverSNMPAgent(" + switchIP + ") returned null" );
                }
              }
              else
              {
                //Throw an exception here.  Don't want to be silent about something we couldn't process here
                throw new eTPCException( "Storage Control could not add SNMP agent for switch.  Please check the logs for details.", ETPC_Constants.SC_ADD_SNMP_AGENT_FAILED_ERRORCODE );
              }
            }
            else 
            {
              if ( logger.isLoggable( Level.FINEST ) )
                logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call getSwitchAttributes() returned null:" + aSwitch );
            }
          }
          catch(final eTPCException e){
            throw e;
          }
          catch ( final TPCRemoteException e ) {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC getSwitchAttributes Fabric CIMOM Exception: ", e );
            throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE );
          }
          catch ( final TPCServerException e ) {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC getSwitchAttributes Fabric CIMOM Exception: ", e );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
          }
          catch ( final InvalidParameterException e ) {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC getSwitchAttributes Fabric CIMOM Exception: ", e );
            throw new eTPCException( "Storage Control probe failed due to invalid parameter. Ensure that the data source category is entered correctly. Please remove the data source and retry.", ETPC_Constants.SC_PROBE_FAILED_INVALID_PARAMTER_ERROR_CODE);
          }
          catch ( final MissingParameterException e ) {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC getSwitchAttributes Fabric CIMOM Exception: ", e );
            throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_MISSING_PARAMETERS_ERROR_CODE);
          }
          catch ( final Exception e )
          {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC Fabric Exception with pProxy.getSwitchAttributes: ", e );
            throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
          }
        }
      }
    }

    try
    {
      result = null;

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.probeFabrics" );
      }

      // All chosen fabrics go into one probe job, whereas zoning below is submitted once per
      // fabric.
      result = pProxy.probeFabrics( mDevice );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.probeFabrics" );
      }
      result = pProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call probeFabrics(fabrics) returned:" );
      }

      logAsyncResult( result );

      // Any status other than 1 aborts before zoning, so zoning is never probed on a fabric whose
      // probe was only partial.
      if ( result.getStatus() != 1 )
      {
        if ( result.getStatus() == 4 )
        {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: Fabric Probe partially failed, terminate the process." );
          throw new eTPCException( "Probing partially failed.Please ensure the switch or storage is in usable state, and retry.", ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE);
        }
        else
        {
          throw new eTPCException( "probing failed: " + getStatusCode( result ), ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE);
        }
      }
      // Even a status-1 result is checked for message id HWN020103E, which this code reports as a
      // probe timeout with SC_PROBE_FAILED_TIME_OUT_ERROR_CODE.
      if ( result.getMessage() != null )
      {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Message : " + result.getMessage() );
        if ( result.getMessage().indexOf( "HWN020103E" ) != -1 )
        {
          throw new eTPCException( "Storage Control probe exceeds the timeout limit. Ensure that the network communication works fine.  Please remove the data source and retry.", ETPC_Constants.SC_PROBE_FAILED_TIME_OUT_ERROR_CODE );
        }
      }

    } catch ( final eTPCException e )
    {
      throw e;
    } catch ( final TPCRemoteException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe Fabric CIMOM Exception: ", e );
      throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE );
    } catch ( final TPCServerException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe Fabric CIMOM Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
    } catch ( final InvalidParameterException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe Fabric CIMOM Exception: ", e );
      throw new eTPCException( "Storage Control probe failed due to invalid parameter. Ensure that the data source category is entered correctly. Please remove the data source and retry.", ETPC_Constants.SC_PROBE_FAILED_INVALID_PARAMTER_ERROR_CODE );
    } catch ( final MissingParameterException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe Fabric CIMOM Exception: ", e );
      throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_MISSING_PARAMETERS_ERROR_CODE );
    }
    catch ( final Exception e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC probe fabric Exception", e );
      throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
    }

    try
    {
      // Zoning probes run one fabric at a time and stop at the first status other than 1, leaving
      // later fabrics unprobed.
      for ( final String aFabric : mDevice ) {


        // Getting the Zoning for the requested device probe
        result = null;
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.probeZoning(" + aFabric + ")" );
        }
        result = pProxy.probeZoning( aFabric );

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.probeZoning(" + aFabric + ")" );
        }
        result = pProxy.waitForJobToComplete( result.getJobId() );

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call probeZoning(" + aFabric + ") returned:" );
        }

        logAsyncResult( result );

        if ( result.getStatus() != 1 )
        {
          if ( result.getStatus() == 4 )
          {
            logger.logp( Level.WARNING, CLASSNAME, methodName, "Attention: Zoning Probe partially failed, terminate the process." );
            throw new eTPCException( "Probing partially failed.Please ensure the switch or storage is in usable state, and retry.", ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE);
          }
          else
          {
            throw new eTPCException( "probing failed: " + getStatusCode( result ), ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
          }
        }
      }
      //return final result
      return mSwitchList;
    }
    catch ( TPCServerException e )
    {
      // A server exception from the zoning step is logged as likely unsupported zoning, but it is
      // still reported with the generic server code.
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "[!] This fabric does probably not support zoning probe via CIMOM." );
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occured during probeFabric: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC probe zoning configuration Exception", e );
      throw new eTPCException( "probing failed", ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE);
    }

      }

  /*
	 * Deletes the SNMP agents of the switches managed by the CIMOM, then the CIMOM itself.
	 */
  public static void removeCIMOM( final IFabricManagerService pProxy, final String pCIMOM_Url ) throws eTPCException
  {
    // Deletes the SNMP agents registered under the IP of each switch the CIMOM manages, then
    // deletes the CIMOM itself. Exceptions raised while collecting or deleting agents are logged
    // at WARNING and do not stop the final CIMOM delete.
    String methodName = "removeCIMOM";
    try
    {
      // Get the CIMOM to be deleted
      final String mCIMOMs[] = { pCIMOM_Url };
      if ( mCIMOMs != null && mCIMOMs.length != 0 )
      {
        ArrayList<String[]> mSwitch_IDs = null;
        ArrayList<String> mSwitchList = new ArrayList<String>();
        ArrayList<String> mFabricList = new ArrayList<String>();
        HashSet<String> mFabricSet = new HashSet<String>();
        ArrayList<String> switchAgentIdList= new ArrayList<String>();
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp(Level.FINEST, CLASSNAME, methodName, "calling getCIMOMtoDevices " + pCIMOM_Url );
        }

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getCIMOMtoDevices(pCIMOM_Url)" );
        }
        // The same element-1 extraction as the probe methods gives the switch ids whose agents
        // must go.
        mSwitch_IDs = pProxy.getCIMOMtoDevices( pCIMOM_Url );
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getCIMOMtoDevices(pCIMOM_Url)" );
        }

        if(mSwitch_IDs != null){
          for ( final String[] dev_list : mSwitch_IDs )
          {
            if ( dev_list != null && dev_list.length >= 2 )
            {
              if ( logger.isLoggable( Level.FINEST ) )
                logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
              mSwitchList.add( dev_list[1] );
            }
          }
        }

        if(mSwitchList.size()==0) throw new eTPCException("No switches available!");

        for ( final String aSwitch : mSwitchList )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "calling getFabricWWNForSwitchWWN " + aSwitch );
          }
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getFabricWWNForSwitchWWN(aSwitch)" );
          }
          // Duplicate fabric WWNs collapse, so each fabric is walked once in the loop below.
          mFabricSet.add( pProxy.getFabricWWNForSwitchWWN( aSwitch ) );
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getFabricWWNForSwitchWWN(aSwitch)" );
          }
        }

        mFabricList.addAll(mFabricSet);

        if(mFabricList.size() == 0) {
          logger.logp(Level.SEVERE, CLASSNAME, methodName, "No fabrics available for probe!  The mFabricList is empty.");
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
        }

        // Creating a list of Agent IDs, which has to be deleted before the CIMOM can be deleted.
        for ( final String aFabric : mFabricList )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Taking this fabric: " + aFabric );
          }
          for ( final String aSwitch : mSwitchList )
          {
            if ( aFabric.equals( pProxy.getFabricWWNForSwitchWWN( aSwitch ) ) )
            {
              // Getting the Switch IP address
              String switchIP = null;
              HashMap<String, Object>[] switchAttrs = null;
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getSwitchAttributes(new String[]{aSwitch}, new String[]{FabricManagerConstants.SWITCH_IP_ADDRESS})" );
              }
              switchAttrs = pProxy.getSwitchAttributes( new String[] { aSwitch }, new String[] { "IP_ADDRESS" } );
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getSwitchAttributes(new String[]{aSwitch}, new String[]{FabricManagerConstants.SWITCH_IP_ADDRESS})" );
              }
              if ( switchAttrs != null && switchAttrs.length != 0 )
              {
                for ( final HashMap<String, Object> attr : switchAttrs )
                {
                  // Every non-null IP is collected, so a switch reported in two maps adds two
                  // entries; deleteSNMPAgents then receives the IP string as the agent id.
                  switchIP = (String) attr.get( "IP_ADDRESS" );
                  if(switchIP != null){
                    switchAgentIdList.add(switchIP);
                  } else {
                    if ( logger.isLoggable( Level.FINEST ) )
                      logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call getSwitchAttributes(" + aSwitch + ") returned: " + "IP_ADDRESS" + "=" + switchIP);
                  }

                }
              }
              else
              {
                if ( logger.isLoggable( Level.FINEST ) )
                  logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call getSwitchAttributes(" + aSwitch + ") returned null: " );
              }
            }
          }
        }

        if (switchAgentIdList.size() > 0){

          if ( logger.isLoggable( Level.FINEST ) )
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Deleting " + switchAgentIdList.size() + " Switch Agents");
          for ( final String agentId : switchAgentIdList )
          {
            if ( logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, agentId );
            }
            // Each agent is deleted in its own call and try, so one failed delete does not stop
            // the remaining ones.
            try
            {
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.deleteSNMPAgents(new String[]{agentId})" );
              }

              pProxy.deleteSNMPAgents( new String[] { agentId } );
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.deleteSNMPAgents(new String[]{agentId})" );
              }
            }
            catch ( Exception e )
            {
              logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC remove SNMP Agent Exception", e );
            }
          }
        } else {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "No Switch Agents deleted" );
          }
        }

      }
      else {
        logger.logp( Level.WARNING, CLASSNAME, methodName, "No CIMOMs available to be deleted!" );
      }
    }
    catch ( Exception e )
    {
      // Failures up to this point are swallowed on purpose, so a broken agent cleanup does not
      // keep the CIMOM registered.
      logger.logp( Level.WARNING, CLASSNAME, methodName, "eTPC remove SNMP Agent Exception", e );
    }

    // The cast selects the ICIMOMMgmtService overload instead of recursing into this one; that
    // overload's own failure is rethrown with the server error code.
    removeCIMOM( (ICIMOMMgmtService)  pProxy, pCIMOM_Url );
  }

  /**
   * Deletes only the CIMOM entry with this URL, not its switch agents. Any exception becomes
   * TPC_SERVER_ERROR_ERRORCODE with the cause attached.
   */
  public static void removeCIMOM( final ICIMOMMgmtService pProxy, final String pCIMOM_Url ) throws eTPCException
  {
    String methodName = "removeCIMOM";
    try
    {
      // Get the CIMOM to be deleted
      final String mCIMOMs[] = { pCIMOM_Url };
      if ( mCIMOMs != null && mCIMOMs.length != 0 )
      {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.deleteCIMOMs(mCIMOMs)" );
        }
        pProxy.deleteCIMOMs( mCIMOMs );
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.deleteCIMOMs(mCIMOMs)" );
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Deleted the following CIMOMs:" + Arrays.toString( mCIMOMs ) );
        }
      }
      else if ( logger.isLoggable( Level.FINEST ) )
        logger.logp( Level.FINEST, CLASSNAME, methodName, "No CIMOMs available to be deleted!" );
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC remove CIMON Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
  }

  /**
   * Turns [type, name] device pairs into database OIDs written as hex text. The types storage and
   * Subsystem use the subsystem lookup, fabric and Switch use the switch lookup, all compared
   * case-insensitively. Unknown types and failed lookups are logged and skipped, so the output can
   * be shorter than the input and its positions need not match the input's.
   */
  static public ArrayList<String> deviceList2deviceOIDList( ArrayList<String[]> deviceList )
  {
    final String METHOD_NAME = "deviceList2deviceOIDList";
    logger.logp( Level.WARNING, CLASSNAME, METHOD_NAME, "[jdoe] deviceList2deviceOIDList called");
    ArrayList<String> deviceOidList = new ArrayList<String>();

    for (String[] dev: deviceList)
    {
      String subsystemName = dev[1];
      String cimomDevType = dev[0];

      // Starts at 0 but is always overwritten before use, since every branch either assigns it or
      // continues.
      Long sOID = 0L;

      if ( cimomDevType.equalsIgnoreCase( "storage") || cimomDevType.equalsIgnoreCase(  "Subsystem")){
        try {
          sOID = ResourceDBUtils.getSubsystemOIDBySourceTokens( subsystemName );
        } catch (Exception e) {
          logger.logp( Level.WARNING, CLASSNAME, METHOD_NAME, "Unable to retrieve the managedsubsystem OID's using SN " + subsystemName
                + ".  Storage Farm inventory collection may be needed." );
          continue;
        }
      } else if(cimomDevType.equalsIgnoreCase(  "fabric") || cimomDevType.equalsIgnoreCase(  "Switch")){
        try {
          sOID = ResourceDBUtils.getSwitchOIDByWWN(subsystemName );
        } catch (Exception e) {
          logger.logp( Level.WARNING, CLASSNAME, METHOD_NAME, "Unable to retrieve the managed switch OID's using SN " + subsystemName + ".  Storage Farm inventory collection may be needed." );
          continue;
        }
      } else {
        logger.logp( Level.WARNING, CLASSNAME, METHOD_NAME, "Unknow TPC Device Type:" + cimomDevType);
        continue;
      }

        // Long.toHexString gives lower-case digits with no leading zeros; for example OID 4096
        // becomes "0x1000" and 255 becomes "0xff".
        String hexOID = "0x" + Long.toHexString( sOID );
        deviceOidList.add( hexOID );
    }
    
    return deviceOidList;

  }

  /**
   * Looks up the devices of one NAPI id and converts them to hex OIDs through
   * deviceList2deviceOIDList. The full NAPI id list is fetched only for logging; NAPI_ID is not
   * checked against it. Any failure becomes TPC_SERVER_ERROR_ERRORCODE with the cause.
   */
  public static ArrayList<String> retrieveNAPIStorageSubsystemOIDS( final IDiskManagerService pProxy, final String NAPI_ID ) throws eTPCException
  {
    final String methodName = "retrieveNAPIStorageSubsystemOIDS";
    ArrayList<String[]> mDeviceList = new ArrayList<String[]>();
    String[] napiIDs = null;
    try
    {
      napiIDs = pProxy.getNAPIIDs();
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "All the NAPI IDs:" + Arrays.toString( napiIDs ) );
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Storage subsystems to be retrieved by NAPI ID:" + NAPI_ID );
      }

      if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName,
          "Calling TPC IDiskManagerService.getNAPItoDevices(NAPI_ID)[napiIDs length]:" + napiIDs.length ); }

      mDeviceList = pProxy.getNAPItoDevices( NAPI_ID );

      if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName,
          "Returned from TPC IDiskManagerService.getNAPItoDevices(NAPI_ID)[device list length]:" + mDeviceList.size() );}
            
      return deviceList2deviceOIDList( mDeviceList);

    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC retrieve NAPI Storage subsystems Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }

  }

  /**
   * Performs the same OID conversion for the devices of one CIMOM URL; failures from the device
   * lookup become TPC_SERVER_ERROR_ERRORCODE with the cause attached.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<String> getCIMOMToOIDs( final ICIMOMMgmtService pProxy, final String pCIMOM_Url )
      throws eTPCException {


    ArrayList<String[]> mDeviceList = new ArrayList<String[]>();
    final String methodName = "getCIMOMToOIDs";
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC ICIMOMMgmtService.getCIMOMtoDevices(pCIMOM_Url)" );
      }
      mDeviceList = pProxy.getCIMOMtoDevices( pCIMOM_Url );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC ICIMOMMgmtService.getCIMOMtoDevices(pCIMOM_Url)" );
      }
      return deviceList2deviceOIDList( mDeviceList );
    }
    catch ( final Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMToDevices Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }

  }
  
  /**
   * Returns element 1 of each device entry of the CIMOM, the same extraction the probe methods
   * use, but an empty result is returned instead of raising CIMOM_NOT_MANAGING_DEVICES.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<String> getCIMOMToDevices( final ICIMOMMgmtService pProxy, final String pCIMOM_Url )
      throws eTPCException
      {

    final String methodName = "getCIMOMToDevices";
    ArrayList<String[]> mDeviceList = null;
    ArrayList<String> rDeviceList = new ArrayList<String>();

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "The Device retrieved controlled by CIMOM: " + pCIMOM_Url );
    }
    try
    {

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC ICIMOMMgmtService.getCIMOMtoDevices(pCIMOM_Url)" );
      }
      mDeviceList = pProxy.getCIMOMtoDevices( pCIMOM_Url );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC ICIMOMMgmtService.getCIMOMtoDevices(pCIMOM_Url)" );
      }

      // For a non-null value of this declared type the instanceof test always holds, so the null
      // check alone decides whether the loop runs.
      if ( mDeviceList != null && mDeviceList instanceof ArrayList<?> )
      {
        for ( final String[] dev_list : mDeviceList )
        {
          if ( dev_list != null && dev_list.length >= 2 )
          {
            if ( logger.isLoggable( Level.FINEST ) )
              logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
            rDeviceList.add( dev_list[1] );

          }
        }
      }
      return rDeviceList;
    }
    catch ( final Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC getCIMToDevices Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
      }

  /**
   * Registers a NAPI of type DS8K, using the same IP for the data source, cluster and NAPI
   * addresses. A reply other than exactly one id equal to pDS8K_IP triggers a delete of that IP,
   * and a failing delete there throws. Server, remote and queue-timeout exceptions from the add
   * delete the IP through deleteNAPI and then map to a NAPI error.
   */
  public static NAPI addDS8K_NAPI( final INAPIMgmtService pProxy, final String pDS8K_Alias, final String pDS8K_IP,
      final String pDS8K_User, final String pDS8K_Pwd ) throws eTPCException
      {
    String methodName = "addDS8K_NAPI";
    // Created before the try so the catch blocks can read its NAPI IP for the rollback.
    NAPI mDS8k = new NAPI();
    String[] mNAPIs = null;

    try
    {
      mDS8k.setDeviceType( StorageSubsystemType.DS8K );
      mDS8k.setDisplayName( pDS8K_Alias );
      mDS8k.setDataSourceIpAddress( pDS8K_IP );
      mDS8k.setUserId( pDS8K_User );
      mDS8k.setPassword( pDS8K_Pwd );

      mDS8k.setClusterIpAddress( pDS8K_IP );

      // The connection type and credential status start as UNKNOWN, while addSVC_NAPI sets the
      // connection type to NAPI.
      mDS8k.setConnectionType( SubsystemConnectionType.UNKNOWN );
      mDS8k.setNapiIP( pDS8K_IP );


      mDS8k.setCredentialStatus( SubsystemCredentialStatus.UNKNOWN);

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) will be invoked: DS8K." );
      }

      mNAPIs = pProxy.addNAPIs( new NAPI[] { mDS8k } );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) returned:" + Arrays.toString( mNAPIs ) );
      }

      //The add succeeded if the string returned equals the ip address of the DS8K
      if(mNAPIs == null || mNAPIs.length != 1 || !mNAPIs[0].equals( pDS8K_IP )){
        //We really want to delete the NAPI if our add attempt was unsuccessful
        try
        {
          // Reads the IP back from the NAPI object; a null or empty value skips the delete.
          final String NAPI_IP = mDS8k.getNapiIP();
          if ( NAPI_IP != null && NAPI_IP.length() != 0  )
          {
            if ( logger.isLoggable( Level.FINEST ) ) {
            	logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the DS8K data source failed to connect to TPC server with IP: "
                		+ NAPI_IP.length() );
            }
            pProxy.deleteNAPIs( new String[] { NAPI_IP } );
          }
        }
        catch ( final TPCRemoteException tpce )
        {
          logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the DS8K datasource failed with tpc remote exception: ", tpce );
          throw new eTPCException( "The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpce );
        }
        catch ( final TPCServerException tpce )
        {
          logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the DS8K datasource failed with tpc server exception: ", tpce );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce );
        }
      }
      return mDS8k;
    }
    catch ( TPCServerException e )
    {
      // deleteNAPI only logs its own failures, so the error thrown below always reflects the add
      // failure.
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC add NAPI DS8K Exception", e );
      final String NAPI_IP = mDS8k.getNapiIP();

      deleteNAPI( pProxy, NAPI_IP );

      // Example: inserts {"a","AUTHFAILED"} give AUTHFAILED_ERRORCODE and its text. An unlisted id
      // such as "FOO", or fewer than two inserts, ends as DS8K_NAPI and its code.
      String [] msgIds = e.getTPCMessage().getMsgInserts(); 
      String msgId = "DS8K_NAPI";
      if ((msgIds != null) && (msgIds.length > 1)){
        // The detail id is taken from the second message insert
        msgId = msgIds[1];
      }
      
      //If we still have an internal error, assume it's a "known" error.     
      if(getNAPI_Err_code( msgId ) == ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE ){
        msgId = "DS8K_NAPI";
      }

      throw new eTPCException( getNAPI_Err_msg(msgId) ,getNAPI_Err_code( msgId ), e);
        
    }
    catch ( TPCRemoteException e )
    {
      // The same mapping as the server case; a remote exception's inserts are read the same way.
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC add NAPI DS8K Exception", e );
      final String NAPI_IP = mDS8k.getNapiIP();

      deleteNAPI( pProxy, NAPI_IP );

      String [] msgIds = e.getTPCMessage().getMsgInserts(); 
      String msgId = "DS8K_NAPI";
      if ((msgIds != null) && (msgIds.length > 1)){
        // The detail id is taken from the second message insert
        msgId = msgIds[1];
      }
      
      //If we still have an internal error, assume it's a "known" error.     
      if(getNAPI_Err_code( msgId ) == ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE ){
        msgId = "DS8K_NAPI";
      }

      throw new eTPCException( getNAPI_Err_msg(msgId) ,getNAPI_Err_code( msgId ), e);
        
    }
    catch ( QueueTimeoutException e )
    {
      // A queue timeout gets no id mapping; it uses the same contact-administrator text that
      // getNAPI_Err_msg returns for unmatched ids, with the generic server code.
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC add NAPI DS8K Exception", e );
      final String NAPI_IP = mDS8k.getNapiIP();

      deleteNAPI( pProxy, NAPI_IP );

      throw new eTPCException( "An unknown error has occured. Please contact system administrator to fix the errors.",
          ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
      }

  /**
   * Best-effort delete of one NAPI by IP, used by the add rollbacks. A null or empty IP does
   * nothing, and the three caught exception types are only logged, so callers can follow it with
   * their own throw.
   */
  private static void deleteNAPI(final INAPIMgmtService proxy,
	final String NAPI_IP) {
	  final String methodName = "deleteNAPI";
	  try
	  {
		  if(NAPI_IP!=null && NAPI_IP.length()!=0){
		  if ( logger.isLoggable( Level.FINEST ) ) {
			  logger.logp( Level.FINEST, CLASSNAME, "deleteNAPI", "Removing the DS8K data source failed to connect to TPC server with IP: "
				  + NAPI_IP.length() );
		  }
		  proxy.deleteNAPIs( new String[] { NAPI_IP } );
		  }
	  }
	  catch ( final TPCRemoteException tpce )
	  {
		  logger.logp(Level.SEVERE, CLASSNAME, "deleteNAPI", "Removing the DS8K datasource failed", tpce );
	  }
	  catch ( final TPCServerException tpce )
	  {
		  logger.logp( Level.SEVERE, CLASSNAME, "deleteNAPI", "Removing the DS8K datasource failed", tpce );
	  } 
	  catch (QueueTimeoutException e)
	  {
		  logger.logp(Level.SEVERE, CLASSNAME, "deleteNAPI", "Removing the DS8K datasource failed", e );
	}
}

  /**
   * Registers a NAPI of type XIV with the same address layout as the DS8K variant. An unexpected
   * reply throws, and the single catch rolls back and reports the fixed XIV_NAPI text and code for
   * every exception it handles.
   */
  public static NAPI addXIV_NAPI( final INAPIMgmtService pProxy, final String pXIV_Alias, final String pXIV_IP,
      final String pXIV_User, final String pXIV_Pwd ) throws eTPCException
      {
    String methodName = "addXIV_NAPI";
    NAPI mXIV = new NAPI();
    String[] mNAPIs = null;

    try
    {
      mXIV.setDeviceType( StorageSubsystemType.XIV );
      mXIV.setDisplayName( pXIV_Alias );
      mXIV.setDataSourceIpAddress( pXIV_IP );
      mXIV.setUserId( pXIV_User );
      mXIV.setPassword( pXIV_Pwd );


      mXIV.setClusterIpAddress( pXIV_IP );

      mXIV.setConnectionType( SubsystemConnectionType.UNKNOWN );
      mXIV.setNapiIP( pXIV_IP );

      mXIV.setCredentialStatus( SubsystemCredentialStatus.UNKNOWN);

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) will be invoked: XIV." );
      }
      mNAPIs = pProxy.addNAPIs( new NAPI[] { mXIV } );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) returned:" + Arrays.toString( mNAPIs ) );
      }

      //The add succeeded if the string returned equals the ip address of the XIV
      if(mNAPIs == null || mNAPIs.length != 1 || !mNAPIs[0].equals( pXIV_IP )){
        // The log mentions a null list, but this branch is also taken for a reply with a different
        // length or a different id.
        logger.logp(Level.SEVERE, CLASSNAME, methodName, "Could not add XIV NAPI to TPC.  The mNAPIs list is null.");
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE );
      }
      return mXIV;

    }
    catch ( Exception e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC add NAPI XIV Exception", e );
      try
      {
        // Rollback failures of the three listed types are only logged, so the XIV error below is
        // what the caller sees.
        final String NAPI_IP = mXIV.getNapiIP();
        if ( NAPI_IP != null && NAPI_IP.length() != 0 )
        {
          if ( logger.isLoggable( Level.FINEST ) ) {
            logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the XIV data source failed to connect to TPC server with IP: "
                + NAPI_IP.length() );
          }
          pProxy.deleteNAPIs( new String[] { NAPI_IP } );
        }
      }
      catch ( final TPCRemoteException tpce )
      {
        logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the XIV datasource failed", tpce );
      }
      catch ( final TPCServerException tpce )
      {
        logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the XIV datasource failed", tpce );
      }
      catch ( QueueTimeoutException e1 )
      {
        logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the XIV datasource failed", e1 );
      }

      // The id is fixed, so the server's message inserts are never consulted for this subsystem
      // type.
      throw new eTPCException( getNAPI_Err_msg("XIV_NAPI") ,getNAPI_Err_code( "XIV_NAPI" ), e);
    }
      }

  /*
	 * pSVC_Version is "4", "5", "6" or "TBird".
	 */
  public static NAPI addSVC_NAPI( final INAPIMgmtService pProxy, final String pSVC_Alias, final String pSVC_IP,
      final String pSVC_Uid, final String pSVC_Key, final String pSVC_Passphrase, final String pSVC_Version) throws eTPCException
      {
    // Builds an SSH-key based NAPI for the given version and registers it. pSVC_Version picks the
    // subsystem type: both "6" and "TBird" map to SVC6_SVC7_1, and any other value leaves
    // setDeviceType uncalled. A bad reply or a server, remote or queue-timeout exception deletes
    // pSVC_IP before throwing.
    final String methodName = "addSVC_NAPI(proxy, alias, ip, uid, key, passphrase, version)";
    NAPI mSVC = new NAPI();
    String[] mNAPIs = null;

    try
    {
      // trim() makes " 5 " valid, and validateVersion yields exactly the "4", "5" and "6" accepted
      // here. A null version throws NullPointerException, which none of the catches below handles.
      if(pSVC_Version.trim().equals("4")){
        if(logger.isLoggable(Level.FINEST)){ logger.logp( Level.FINEST, CLASSNAME, methodName, "SVC4:setDeviceType(StorageSubsystemType.SVC4)");}
        mSVC.setDeviceType( StorageSubsystemType.SVC4);
      } else if(pSVC_Version.trim().equals("5")){
        if(logger.isLoggable(Level.FINEST)){ logger.logp( Level.FINEST, CLASSNAME, methodName, "SVC5:setDeviceType(StorageSubsystemType.SVC5)");}
        mSVC.setDeviceType( StorageSubsystemType.SVC5);
      } else if (pSVC_Version.trim().equals("6")){
        if(logger.isLoggable(Level.FINEST)){ logger.logp( Level.FINEST, CLASSNAME, methodName, "SVC6:setDeviceType(StorageSubsystemType.SVC6)");}
        mSVC.setDeviceType( StorageSubsystemType.SVC6_SVC7_1);
      } else if (pSVC_Version.trim().equals("TBird")){
        if(logger.isLoggable(Level.FINEST)){ logger.logp( Level.FINEST, CLASSNAME, methodName, "TBird:setDeviceType(StorageSubsystemType.SVC5)");}
        mSVC.setDeviceType( StorageSubsystemType.SVC6_SVC7_1);
      }

      mSVC.setDisplayName( pSVC_Alias );
      mSVC.setDataSourceIpAddress( pSVC_IP );

      mSVC.setClusterIpAddress( pSVC_IP );

      //Subsystem set with Direct attached SSH connection type
      mSVC.setConnectionType( SubsystemConnectionType.NAPI );
      mSVC.setNapiIP( pSVC_IP );
      mSVC.setCredentialStatus( SubsystemCredentialStatus.UNKNOWN);

      // The key argument serves both as the trust store location and as the private key location
      // in the SSH key info below.
      mSVC.setTrustStoreLocation( pSVC_Key);

      // SSH key info with upload type 3
      UploadSshKeysInfo mKeyInfo = new UploadSshKeysInfo();
      mKeyInfo.setCimomAddress(pSVC_IP);
      mKeyInfo.setPrivateKeyLocation(pSVC_Key);
      mKeyInfo.setUploadSshKeysType(3);
      mSVC.setSshKeysInfo(mKeyInfo);

      // Default user is "admin"
      if (pSVC_Uid==null) mSVC.setUserId( "admin" );
      else mSVC.setUserId( pSVC_Uid );

      // A blank passphrase counts as none, so setTrustStorePassphrase is not called at all.
      if (pSVC_Passphrase != null && !pSVC_Passphrase.trim().equals("")){
        mSVC.setTrustStorePassphrase( pSVC_Passphrase );
      }

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) will be invoked: SVC and Oxford.");
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The version before add, version:" + mSVC.getDeviceType() );
      }

      mNAPIs = pProxy.addNAPIs( new NAPI[] { mSVC } );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call addNAPIs(NAPI[] napis) returned:" + Arrays.toString( mNAPIs ) );
      }

      //The add succeeded if the string returned equals the ip address of the SVC
      if(mNAPIs == null || mNAPIs.length != 1 || !mNAPIs[0].equals( pSVC_IP )){
        //We really want to delete the NAPI if our add attempt was unsuccessful
        try
        {
          // The rollback uses pSVC_IP directly rather than reading it back from the NAPI object.
          final String NAPI_IP = pSVC_IP;
          if ( NAPI_IP != null && NAPI_IP.length() != 0 )
          {
            if ( logger.isLoggable( Level.FINEST ) ) {
              logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the SVC data source failed to connect to TPC server with IP: "
                  + NAPI_IP.length() );
            }
            pProxy.deleteNAPIs( new String[] { NAPI_IP } );
          }
        }
        catch ( final TPCRemoteException tpce )
        {
          logger.logp(Level.WARNING, CLASSNAME, methodName, "Removing the SVC datasource failed", tpce );
        }
        catch ( final TPCServerException tpce )
        {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "Removing the SVC datasource failed", tpce );
        }
        // After a bad reply the error is always UNKNOWN_NAPI, whether or not the rollback delete
        // failed.
        throw new eTPCException( getNAPI_Err_msg( "UNKNOWN_NAPI" ) ,getNAPI_Err_code( "UNKNOWN_NAPI" ));
      }


      return mSVC;
    }
    catch ( TPCServerException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "TPCServerException found when add NAPI", e );
      deleteNAPI( pProxy, pSVC_IP );

      // Example: inserts {"x","WRONGPASSPHRASE"} map to WRONGPASSPHRASE_ERRORCODE. With fewer than
      // two inserts the default here is UNKNOWN_NAPI, and CONNFAILED in the remote case below.
      String[] msgDetailIds = e.getTPCMessage().getMsgInserts();
      String msgDetailId = "UNKNOWN_NAPI";
      if ( msgDetailIds.length > 1 )
      {
        // The detail id is taken from the second message insert
        msgDetailId = msgDetailIds[1];
      }
      throw new eTPCException( getNAPI_Err_msg(msgDetailId), getNAPI_Err_code( msgDetailId ), e );
    }
    catch ( TPCRemoteException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "TPCRemoteException found when add NAPI", e );
      deleteNAPI( pProxy, pSVC_IP );

      String[] msgDetailIds = e.getTPCMessage().getMsgInserts();
      String msgDetailId = "CONNFAILED";
      if ( msgDetailIds.length > 1 )
      {
        // The detail id is taken from the second message insert
        msgDetailId = msgDetailIds[1];
      }
      throw new eTPCException( getNAPI_Err_msg(msgDetailId), getNAPI_Err_code( msgDetailId ), e );
    }
    catch ( QueueTimeoutException e )
    {
      logger.logp( Level.WARNING, CLASSNAME, methodName, "TPCRemoteException found when add NAPI", e );
      deleteNAPI( pProxy, pSVC_IP );

       throw new eTPCException( "An unknown error has occured. Please contact system administrator to fix the errors.",
                  ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
      }

  /**
   * Runs discovery for one NAPI, waits for it and returns status 1 or 4. Afterwards every NAPI on
   * the server is listed only to log its device type. Exceptions end as TPC_SERVER_ERROR_ERRORCODE
   * with the cause attached.
   */
  public static int discoverNAPI( final INAPIMgmtService pProxy, final IJobMgmtService pJobProxy, final NAPI pNAPI )
      throws eTPCException
      {
    String methodName = "discoverNAPI";
    int discovery_status = 0;
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC INAPIMgmtService.discoverDevicesFromNAPI(new NAPI[] {pNAPI})" );
      }
      TPCAsyncResult result = pProxy.discoverDevicesFromNAPI( new NAPI[] { pNAPI } );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC INAPIMgmtService.discoverDevicesFromNAPI(new NAPI[] {pNAPI})" );
      }
      result = pJobProxy.waitForJobToComplete( result.getJobId() );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call discoverDevicesFromNAPI(NAPI[] napis) returned:" );
      }

      logAsyncResult(result);

      if ( result.getStatus() != 1 && result.getStatus() != 4 ){
        // This eTPCException is built from text alone, without an error code argument.
        throw new eTPCException( "NAPI Discovery failed with code \"" + getStatusCode( result ) + "\"!" );
      }

      if ( result.getStatus() == 4 ){
        logger.logp(Level.WARNING, CLASSNAME, methodName, "Attention: NAPI Discovered partially failed. The process will continue.");
      }
      discovery_status = result.getStatus();
      // The listing runs after the status is known, so a failure here throws away an otherwise
      // successful discovery result.
      NAPI[]  napis = pProxy.getNAPIs();
      for (NAPI napi: napis) {
        String napiDevType=napi.getDeviceType().toString();
        String ip=napi.getNapiIP();
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "[LogEnhancement] [" + ip + "]After discover SVC, deviceType:" + napiDevType);
        }
      }
      return discovery_status;
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC discover NAPI SVC Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
      }

  /*
	 * pDevice may be a device ID, "all", or empty to take the first device of the NAPI.
	 */
  public static int probeNAPI( final IDiskManagerService pProxy, final String pDevice, final NAPI pNAPI ) throws eTPCException
  {
    // Resolves the NAPI's devices by its data source IP and narrows them as probeStorageSubsystem
    // does. It then passes the list to probeStorageSubsystems, which submits and waits for the
    // job, and returns that result's status unchecked.
    String methodName = "probeNAPI";
    TPCAsyncResult result = null;
    ArrayList<String[]> mSS_IDs = null;
    ArrayList<String> mDeviceList = new ArrayList<String>();
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IDiskManagerService.getNAPItoDevices(pNAPI.getDataSourceIpAddress())" );
      }
      // getDataSourceIpAddress is the lookup key here, whereas isManagedDeviceExisted uses
      // getNapiIP; the add methods pass the same IP to both setters.
      mSS_IDs = pProxy.getNAPItoDevices( pNAPI.getDataSourceIpAddress() );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IDiskManagerService.getNAPItoDevices(pNAPI.getDataSourceIpAddress())" );
      }
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC discover NAPI SVC Exception with getNAPItoDevices: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call getNAPItoDevices(" + pNAPI.getDataSourceIpAddress() + ") returned:" );
    }
    if(mSS_IDs != null){
      for ( final String[] dev_list : mSS_IDs )
      {
        if ( dev_list != null && dev_list.length >= 2 )
        {
          if ( logger.isLoggable( Level.FINEST ) )
            logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
          mDeviceList.add( dev_list[1] );
        }
      }
    }

    // An empty device list raises NAPI_NOT_MANAGING_STORAGE_ERRORCODE, the NAPI counterpart of
    // CIMOM_NOT_MANAGING_DEVICES.
    if(mDeviceList.size()==0){
      //This case is when the NAPI IP is valid, but doesn't manage any devices
      throw new eTPCException( "No storage subsystems found that are managed by the NAPI provider. Ensure that the configuration of the NAPI provider is correct, then try the action again.",
          ETPC_Constants.NAPI_NOT_MANAGING_STORAGE_ERRORCODE);

    }

    if ( pDevice == null || pDevice.trim().equals( "" ) )
    {
      // Taking one arbitrarily.
      String bDevice = mDeviceList.get( 0 );
      // A fresh list replaces the full one, so only the chosen device is probed; in the "all"
      // branch the full list is kept as it is.
      mDeviceList = new ArrayList<String>();
      mDeviceList.add( bDevice.trim() );

    }
    else
    {
      if ( pDevice.equalsIgnoreCase( "all" ) )
      {
        // Taking all devices
      }
      else
      {
        // Taking the one provided ...
        if ( mDeviceList.contains( pDevice.trim() ) )
        {
          mDeviceList = new ArrayList<String>();
          mDeviceList.add( pDevice.trim() );
        }
        else
        {
          //Device list doesn't contain this device
          throw new eTPCException( "No storage subsystems found that are managed by the NAPI provider. Ensure that the configuration of the NAPI provider is correct, then try the action again.",
              ETPC_Constants.NAPI_NOT_MANAGING_STORAGE_ERRORCODE);
        }
      }
    }

    if(logger.isLoggable(Level.FINEST)){
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Taking this NAPI device: " + Arrays.toString( mDeviceList.toArray() ) );
    }

    // Job waiting, retries and status checks all happen inside probeStorageSubsystems.
    result = probeStorageSubsystems(mDeviceList, pProxy);
    return result.getStatus();
  }

  /**
   * Submits a type 6 probe and waits for it with waitAndRetry. A submission that is already final
   * (not SUBMITTED, WAITING or RUNNING) is returned unchecked, so a FAILED submission reaches the
   * caller without an exception.
   */
  static public TPCAsyncResult probeStorageSubsystems(ArrayList<String> mDeviceList, final IDiskManagerService pProxy ) throws eTPCException{

    final String methodName = "probeStorageSubsystems";

    TPCAsyncResult result = null;

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "--> Starting NAPI Probe ...");
    }
    try
    {
      // An empty list still submits a job, with an empty device array.
      final String[] mDevices = mDeviceList.toArray( new String[mDeviceList.size()] );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IDiskManagerService.probeStorageSubsystems(mDevices, 6)" );
      }

      // Probe type 6: NAPI based storage probe
      result = pProxy.probeStorageSubsystems( mDevices, 6 );

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IDiskManagerService.probeStorageSubsystems(mDevices, 6)" );
      }
          if ( logger.isLoggable( Level.FINEST ) ) {
            // The status at this point is the submission state, typically SUBMITTED, WAITING or
            // RUNNING.
            logger.logp( Level.FINEST, CLASSNAME, methodName, "API call probeStorageSubsystems submitted, returned:" + getStatusCode( result ) );
          }

          // A queued job (SUBMITTED -1 or WAITING -2) is waited for, then checked like a running one
          if(result.getStatus() == -1 || result.getStatus() == -2){
            // After this wait the status may already be final; waitAndRetry then returns it
            // unchanged and the checks below run on it.
            result = pProxy.waitForJobToComplete( result.getJobId() );
          }
          // Only a running job (status 2) is waited for
          else if(result.getStatus() != 2){
            logAsyncResult(result);
            return result;
          }

        // Only reached while the job is RUNNING or was queued. Waits through up to three failed
        // wait calls before one last wait.
        result = waitAndRetry(pProxy, result);

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "The API call probeStorageSubsystems(devices, 6) returned:");
      }

      logAsyncResult(result);

      // Unlike the CIMOM probes, a partial failure (4) is accepted here unless its message carries
      // the timeout id checked below.
      if ( result.getStatus() != 1 && result.getStatus() != 4 ){
        throw new eTPCException( "probing failed: " + getStatusCode( result ), ETPC_Constants.SC_PROBE_FAILED_ERROR_CODE );
      }

      if ( result.getStatus() == 4 )
      {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Attention: NAPI Probe partially failed. The process will continue" );
        }
        if ( result.getMessage() != null )
        {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Message : " + result.getMessage() );
          if ( result.getMessage().indexOf( "HWN020103E" ) != -1 )
          {
            throw new eTPCException( "Storage Control probe exceeds the timeout limit. Ensure that the network communication works fine.  Please remove the data source and retry.", ETPC_Constants.SC_PROBE_FAILED_TIME_OUT_ERROR_CODE);
          }
        }
      }
      return result;
    }
    catch(eTPCException myEx){
      throw myEx;
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC probe NAPI Storage subsystems Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }

  }

  /**
   * Polls a job that is still RUNNING (status 2) until it leaves that state. timeoutCount counts
   * only calls that threw while the job was still running. With MAXTIMEOUT 3 that allows up to
   * three failed waits, then one last unguarded wait whose exception reaches the caller. A call
   * that returns normally with status 2 does not advance the counter.
   */
  private static TPCAsyncResult waitAndRetry(final IDiskManagerService pProxy,
          TPCAsyncResult result) throws eTPCException, TPCRemoteException
  {
    final String methodName = "waitAndRetry";
    int timeoutCount = 0;
    //while the job is running
		  while ( (result.getStatus() == 2) &&
			timeoutCount < MAXTIMEOUT )
		  {
			  try{
				  // When this call throws, result keeps its previous value, so the catch tests the
				  // last status seen, not a fresh one.
				  result = pProxy.waitForJobToComplete( result.getJobId() );
			  } catch(Exception myE){
				  if ( logger.isLoggable( Level.FINEST ) ) {
					  logger.logp( Level.FINEST, CLASSNAME, methodName, "waitForJobToComplete hits timeout: " + timeoutCount + " default timeout: " + TpcInit.getTimeout() );
				  }
				  //if the job is no longer running, we should exit immediately
				  if(result.getStatus() == 2){
					  timeoutCount += 1;
				  } else {
					  logger.logp( Level.SEVERE, CLASSNAME, methodName, "waitAndRetry stopped unexpectedly", myE );
					  // The new eTPCException takes over the caught message and cause but gets no
					  // error code.
					  throw new eTPCException(myE.getMessage(),myE);
				  }
			  }
		  }

		  //If it still not finished after MAXTIMEOUT number of loops
		  if(result.getStatus() == 2){
			  // Example with MAXTIMEOUT 3: three throwing waits leave timeoutCount at 3 and the
			  // status at 2, so the loop ends and this fourth wait runs without a catch, and its
			  // exception propagates to the caller.
			  result = pProxy.waitForJobToComplete( result.getJobId() );
		  }
		return result;
  }

  /**
   * Deletes the given subsystems in one call. Returns 0 when the call succeeded and every
   * TPCResult code is 0, and 1 when any code is non-zero, when every attempt threw, or when an
   * interrupt cut the waiting short. An empty list returns 0 without calling the server.
   */
  public static int removeStorageSubsystems( final IDiskManagerService pProxy , ArrayList<String> pDevices) throws eTPCException {

    final String METHOD = "removeStorageSubsystems";
    // Holds only the last code seen; the value returned comes from final_result.
    int result_status = -1;
    int final_result=0;
    if (pDevices.size() == 0) {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, "removeStorageSubsystems", "No devices available to be deleted!" );
      }
    } else {
      TPCResult[] results = null;
      String[] mDevices = new String[pDevices.size()];
      mDevices = pDevices.toArray(mDevices);
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, "removeStorageSubsystems", "Storage subsystems to be deleted:" + Arrays.toString( mDevices ) );
      }
      int repeatTime = 0;
      // Only a runtime exception of the delete call is retried
      while (repeatTime <= DELETE_STORAGE_REPEATTIME){
    	  // Reset on each attempt, so a 1 left by an earlier thrown attempt does not carry into a
    	  // later successful one.
    	  final_result=0;
    	  if ( logger.isLoggable( Level.FINEST ) ) {
    		  logger.logp( Level.FINEST, CLASSNAME, "removeStorageSubsystems", "Calling TPC IDiskManagerService.deleteStorageSubsystems(mDevices)" );
    	  }
    	  try
    	  {
    		  repeatTime++;
    		  results = pProxy.deleteStorageSubsystems( mDevices );
    	  }
    	  catch ( TPCRuntimeException e )
    	  {
    		  final_result=1;
    		  logger.logp( Level.SEVERE, CLASSNAME, "removeStorageSubsystems", "Storage removal exception occur. Could be due to TPC still resolve underneath request of probe/provision.", e );
    		  logger.logp( Level.WARNING, CLASSNAME, "removeStorageSubsystems", "Storage remove failed. Repeated " + repeatTime + " times. Wait for 15 secs and try again." );
    		  try
    		  {
    			  // The sleep gives the server time to finish pending probe or provisioning work
    			  // before the next delete. An interrupt is logged, the thread's interrupt flag is
    			  // restored and no further attempt is made.
    			  Thread.sleep(DELETE_STORAGE_INTERVAL);
    		  }
    		  catch ( final InterruptedException ie )
    		  {
    			  logger.logp(Level.SEVERE, CLASSNAME, "removeStorageSubsystems", "Thread interrupted when waiting for next storage remove attempt.", ie);
    			  Thread.currentThread().interrupt();
    			  break;
    		  }
    		  continue;
    	  }

    	  if(logger.isLoggable(Level.FINEST)){
    		  logger.logp(Level.FINEST, CLASSNAME, "removeStorageSubsystems", "Returned from TPC IDiskManagerService.deleteStorageSubsystems(mDevices)");
    	  }
    	  // Each non-zero code sets the result to 1 and sleeps 15 s for that entry; the method
    	  // then returns without another delete call.
    	  for ( TPCResult result : results ) {
    		  logSyncResult(result);
    		  result_status = result.getRc();
    		  if(result_status != 0){
    			  final_result=1;
    			  logger.logp( Level.WARNING, CLASSNAME, "removeStorageSubsystems", "Storage remove failed. Repeated " + repeatTime + " times. Wait for 15 secs and try again." );
    			  try{
    				  Thread.sleep(DELETE_STORAGE_INTERVAL);
    			  }catch (InterruptedException e) {
    				  logger.logp(Level.SEVERE, CLASSNAME, "removeStorageSubsystems", "Thread interrupted when waiting for next storage remove attempt.", e);
    				  // The interrupt flag is restored so callers can still see it; unlike the
    				  // retry path, the loop over results continues.
    				  Thread.currentThread().interrupt();
    			  }
    		  }
    	  }

    	  if(logger.isLoggable( Level.FINEST ) ) {
    		  logger.logp(Level.FINEST, CLASSNAME, "removeStorageSubsystems", "Repeat Time:" + repeatTime + " and successfully remove the storage. Breaking loop and continue.");
    	  }
    	  // Reached after the first attempt that did not throw, so a successful call ends the loop
    	  // at once.
    	  return final_result;
      }
    }
	return final_result;
  }

  /**
   * Returns element 1 of each device entry for one NAPI id, the same ids that
   * retrieveNAPIStorageSubsystemOIDS converts to OIDs. A null device list gives an empty list
   * rather than an error.
   */
  public static ArrayList<String> retrieveNAPIStorageSubsystems(  final IDiskManagerService pProxy , String NAPI_ID)
      throws eTPCException
      {
    final String methodName = "retrieveNAPIStorageSubsystems";
    ArrayList<String[]> mDeviceList = null;
    ArrayList<String> rDeviceList = new ArrayList<String>();
    String[] napiIDs = null;
    try
    {
      napiIDs = pProxy.getNAPIIDs();
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "All the NAPI IDs:" + Arrays.toString( napiIDs ) );
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Storage subsystems to be retrieved by NAPI ID:" + NAPI_ID );
      }

      if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName,
          "Calling TPC IDiskManagerService.getNAPItoDevices(NAPI_ID)" ); }

      mDeviceList = pProxy.getNAPItoDevices( NAPI_ID );

      if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName,
          "Returned from TPC IDiskManagerService.getNAPItoDevices(NAPI_ID)" );}

      if ( mDeviceList != null && mDeviceList instanceof ArrayList<?> )
      {
        for ( final String[] dev_list : mDeviceList )
        {
          if ( dev_list != null && dev_list.length >= 2 )
          {
            if ( logger.isLoggable( Level.FINEST ) )
              logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
            rDeviceList.add( dev_list[1] );

          }
        }
      }

    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC retrieve NAPI Storage subsystems Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }

    return rDeviceList;
  }

  /**
   * Tests one CIMOM through the server. Returns true on success, and false when the status array
   * is null or not of length one. A failed test deletes the CIMOM's URL and throws with a text and
   * code looked up from the status's toString().
   */
  public static boolean check_CIMOMConnection( final ICIMOMMgmtService pProxy, final CIMOM pCIMOM ) throws eTPCException
  {
    String methodName = "check_CIMOMConnection";
    try
    {
      boolean mReturn = false;

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.testCIMOMConnection(new CIMOM[] {pCIMOM})" );
      }
      CIMOMConnectionStatus[] status = null;
      status = pProxy.testCIMOMConnection( new CIMOM[] { pCIMOM } );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.testCIMOMConnection(new CIMOM[] {pCIMOM})" );
      }
      // A reply of any other length counts neither as success nor as failure: the method returns
      // false without any cleanup.
      if ( status != null && status.length == 1 ) {
        if ( ! status[0].isSuccess() ) {
                      logger.logp( Level.WARNING, CLASSNAME, methodName, "[!] The connection test failed!\n"
                      + "[!] Reason: " + status[0].toString() + "\n"
                      + "[!] Reason ID: " + status[0].toID() + "\n"
                      + "[!] err_msg: " + getCIMOM_Err_msg( status[0].toString() ) + "\n"
                      + "[!] err_code: " + getCIMOM_Err_code( status[0].toString() ));
          // If 'CIMOM_URL' is found to be already existing, then remove it.
          try
          {
            final String CIMOM_URL = pCIMOM.getServiceUrl();
            if ( CIMOM_URL != null && CIMOM_URL.length() != 0 )
            {
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the CIMOM data source in case failed to connect TPC server with IP: " + CIMOM_URL );
              }
              pProxy.deleteCIMOMs( new String[] { CIMOM_URL } );
            }
          }
          catch ( final TPCRemoteException tpce )
          {
            final String ERROR_MSG = "Removing the CIMOM data source failed";
            logger.logp( Level.SEVERE, CLASSNAME, methodName, ERROR_MSG, tpce );
          }
          catch ( final TPCServerException tpce )
          {
            final String ERROR_MSG = "Removing the CIMOM data source  failed";
            logger.logp( Level.SEVERE, CLASSNAME, methodName, ERROR_MSG, tpce );
          }
          // The status text serves as the error id; for example, a status reading LOGIN_FAILED
          // gives LOGIN_FAILED_ERRORCODE, and unmatched text gives the generic server code.
          throw new eTPCException( getCIMOM_Err_msg( status[0].toString() ) , getCIMOM_Err_code( status[0].toString() ) );
        } else {
        	if ( logger.isLoggable( Level.FINEST ) ) {
        		logger.logp( Level.FINEST, CLASSNAME, methodName, "The connection test succeeded!" );
        	}
          mReturn = true;
        }

      }

      return mReturn;
    }
    catch(eTPCException e){
          throw e;
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC check CIMOM connection Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
    }
  }

  /**
   * Deletes one NAPI by id and returns 0, or -1 when the id is null or empty and nothing is sent.
   * Server and remote failures map to the UNKNOWN_NAPI text and code, and other exceptions to the
   * generic server code.
   */
  public static int remove_NAPIs( final INAPIMgmtService pProxy, final String NAPI_ID ) throws eTPCException {

    final String methodName = "remove_NAPIs";
    int result_status = -1;
    int final_result=0;
    try
    {
      if ( NAPI_ID != null && NAPI_ID.length() != 0 )
      {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the NAPI data source failed to create storage subsystem  to TPC server with IP: "
              + NAPI_ID );
        }
        pProxy.deleteNAPIs( new String[] { NAPI_ID } );
        result_status = final_result;
      }
    }
    catch ( TPCRemoteException e ) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the NAPI failed", e );
      throw new eTPCException( getNAPI_Err_msg( "UNKNOWN_NAPI" ) , getNAPI_Err_code( "UNKNOWN_NAPI") , e);
    }
    catch ( TPCServerException e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the NAPI failed", e );
      throw new eTPCException( getNAPI_Err_msg( "UNKNOWN_NAPI" ) , getNAPI_Err_code( "UNKNOWN_NAPI") , e);
    }
    catch ( Exception e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC check_NAPIConnection Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    return result_status;
  }

  /**
   * Tests one NAPI connection through the server. Returns true on success, and false on a null or
   * wrong-length reply. A failed test deletes the NAPI by its NAPI IP and throws with the status
   * text as error id; for example, AUTHFAILED gives AUTHFAILED_ERRORCODE.
   */
  public static boolean check_NAPIConnection( final INAPIMgmtService pProxy, final NAPI pNAPI ) throws eTPCException
  {
    final String methodName = "check_NAPIConnection";
    try
    {
      boolean mReturn = false;

      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC INAPIMgmtService.testSSConnection(new NAPI[]{pNAPI})" );
      }
      SSConnectionInfoStatus[] status = pProxy.testSSConnection( new NAPI[] { pNAPI } );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC INAPIMgmtService.testSSConnection(new NAPI[]{pNAPI})" );
      }
      if ( status != null && status.length == 1 ) {
        if ( ! status[0].isSuccess() ) {
          logger.logp( Level.WARNING, CLASSNAME, methodName, "[!] The connection test failed!\n"
                                            + "[!] Reason: " + status[0].toString() + "\n"
                      + "[!] Reason ID: " + status[0].toID() + "\n"
                      + "[!] err_msg: " + getNAPI_Err_msg( status[0].toString() ) + "\n"
                      + "[!] err_code: " + getNAPI_Err_code( status[0].toString() )
                                            );
          // Try to remove the NAPI!
          try
          {
            // Rollback failures are only logged, so the caller always gets the connection error
            // built from the status.
            final String NAPI_IP = pNAPI.getNapiIP();
            if ( NAPI_IP != null && NAPI_IP.length() != 0 )
            {
              if ( logger.isLoggable( Level.FINEST ) ) {
                logger.logp( Level.FINEST, CLASSNAME, methodName, "Removing the NAPI data source failed to connect to TPC server with IP: "
                    + NAPI_IP.length() );
              }

              pProxy.deleteNAPIs( new String[] { NAPI_IP } );

            }
          }
          catch ( TPCRemoteException e )
          {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the NAPI failed", e );
          }
          catch ( TPCServerException e ) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, "Removing the NAPI failed", e );
          }
          throw new eTPCException( getNAPI_Err_msg( status[0].toString() ) , getNAPI_Err_code( status[0].toString() ) );
        }

        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "The connection test succeeded!" );
        }
        mReturn = true;
      }
      return mReturn;
    } catch(eTPCException e){
      throw e;
    }
    catch ( Exception e )
    {
      logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC check_NAPIConnection Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
  }

  /**
   * Names a job status. These are the numbers the rest of this class tests: 1 success, 4 partial
   * failure, 2 running, -1 and -2 queued. Any other value gives the empty string, so
   * logAsyncResult then shows "" next to the raw number.
   */
  public static String getStatusCode( final TPCAsyncResult asyncRes )
  {
    String ret = "";

    switch ( asyncRes.getStatus() )
    {
    case 0:
      ret = "FAILED";
      break;
    case 1:
      ret = "SUCCESSFUL";
      break;
    case 2:
      ret = "RUNNING";
      break;
    case 3:
      ret = "WARNING";
      break;
    case 4:
      ret = "PARTIAL_FAILURE";
      break;
    case 5:
      ret = "CANCELLED";
      break;
    case -1:
      ret = "SUBMITTED";
      break;
    case -2:
      ret = "WAITING";
      break;
    default:
      break;
    }
    return ret;
  }

  /**
   * Logs a job result and, recursively, its sub-job results. Only the return exception is logged
   * at SEVERE, so it appears even when FINEST logging is off; everything else is FINEST only.
   */
  public static void logAsyncResult( final TPCAsyncResult asyncRes )
  {
    String methodName = "logAsyncResult";
    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "TPC job results: \n" + asyncRes );
    }

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "[X] Job Information: " );
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Job ID: " + asyncRes.getJobId() );
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Status code: " + getStatusCode( asyncRes ) + " (" + asyncRes.getStatus() + ")" );
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Return Code: " + asyncRes.getRc() );
      if ( asyncRes.getMessage() != null )
      {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Message : " + asyncRes.getMessage() );
      }
    }
    Exception e = asyncRes.getReturnException();
    if ( e != null )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "Exception : " + e.getMessage(), e );
    }

    // Sub-results are logged through toString, and null entries are skipped.
    Object[] subresults = asyncRes.getResults();
    if (subresults != null ){
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "[X] SubResult Information: ");
      }
      for ( Object subresult : subresults )
      {
        if ( subresult != null && logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, subresult.toString() );
        }
      }
    }

    TPCAsyncResult[] subjobresults = asyncRes.getSubJobResults();
    if (subjobresults != null ){
      if ( logger.isLoggable(Level.FINEST )){ logger.logp(Level.FINEST, CLASSNAME, methodName, "[X] Subjob Information: ");}
      for ( TPCAsyncResult subresult : subjobresults )
      {
        // The recursion follows the nesting depth of the sub-jobs, and each level repeats the full
        // block, including its own SEVERE exception line.
        logAsyncResult(subresult);
      }
    }
  }

  /**
   * Logs a synchronous TPCResult one level deep: its sub-results are logged inline, not
   * recursively, with their exceptions at SEVERE.
   */
  public static void logSyncResult( final TPCResult syncRes )
  {
    String methodName = "logSyncResult";
    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "TPC job results: \n" + syncRes );
    }

    if ( logger.isLoggable( Level.FINEST ) ) {
      logger.logp( Level.FINEST, CLASSNAME, methodName, "[X] Job Information: " );
      logger.logp( Level.FINEST, CLASSNAME, methodName, "Return Code: " + syncRes.getRc() );
      if ( syncRes.getMessage() != null )
      {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "Message: " + syncRes.getMessage() );
      }
    }
    Exception e = syncRes.getReturnException();
    if ( e != null )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "Exception: " + e.getMessage(), e );
    }

    TPCResult[] subresults = syncRes.getSubResults();
    if (subresults != null ){
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp(Level.FINEST, CLASSNAME, methodName, "[X] Subjob Information: ");

      }
      for ( TPCResult subresult : subresults )
      {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Return Code : " + subresult.getRc() );
        }
        if ( subresult.getMessage() != null && logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Message: " + subresult.getMessage() );
        }
        Exception e2 = subresult.getReturnException();
        if ( e2 != null )
        {
          logger.logp(Level.SEVERE, CLASSNAME, methodName, "Exception: " + e2.getMessage(), e2 );
        }
      }
    }
  }

  /**
   * Builds an SSHKey from pLocalKey, turning an IOException into the generic server error, then
   * uploads it through the overload below and returns that overload's result.
   */
  public static String transferSSHKey( final INAPIMgmtService pProxy, final String pLocalKey ) throws eTPCException
  {
    final String methodName = "transferSSHKey";
    SSHKey mToBeUploaded;
    try
    {
      mToBeUploaded = new SSHKey( pLocalKey );
    }
    catch ( IOException e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC transfer SSH Key Exception: ", e );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
    return transferSSHKey( pProxy, mToBeUploaded );
  }

  /**
   * Uploads the key and returns the string uploadSSHKey gives back, which is logged as the path on
   * the server; any failure becomes the generic server error with its cause.
   */
  public static String transferSSHKey( final INAPIMgmtService pProxy, final SSHKey pKeyObj ) throws eTPCException
  {
    final String methodName = "transferSSHKey";
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call uploadSSHKey(" + pKeyObj + ") returned:" );
      }
      String mPathOnServer = pProxy.uploadSSHKey( pKeyObj );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, mPathOnServer );
      }
      return mPathOnServer;
    }
    catch ( Exception e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC transfer SSH Key Exception", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
    }
  }

  /**
   * Removes a key by its server-side name; the reply string is only logged, not checked.
   */
  public static void removeSSHKey( final INAPIMgmtService pProxy, final String pKeyOnTPCServer ) throws eTPCException
  {
    final String methodName = "removeSSHKey";
    try
    {
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, "The API call removeSSHKey(" + pKeyOnTPCServer + ") returned:" );
      }
      String mResult = pProxy.removeSSHKey( pKeyOnTPCServer );
      if ( logger.isLoggable( Level.FINEST ) ) {
        logger.logp( Level.FINEST, CLASSNAME, methodName, mResult );
      }
    }
    catch ( Exception e )
    {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "eTPC remove SSH Key  Exception: ", e );
      throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
    }
  }

  /**
   * Reads the user, password, IP and port from the connection config and binds a disk proxy with
   * them. Returns null when no config could be loaded. getProperty returns null for a missing key,
   * so toString() then throws NullPointerException, and a non-numeric port throws
   * NumberFormatException.
   */
  public static IDiskManagerService getTPCDiskProxy() throws eTPCException{
    String sourceMethod = "getTPCDiskProxy";
    IDiskManagerService diskService = null;
    Properties tpcConfig = null;
    String mTPC_User = null;
    String mTPC_Pwd = null;
    String mTPC_IP = null;
    tpcConfig = getTPCConfig();
    if(tpcConfig != null){
      mTPC_User =tpcConfig.getProperty("TPC.DeviceServer.User").toString();
      mTPC_Pwd = tpcConfig.getProperty("TPC.DeviceServer.Password").toString();
      mTPC_IP = tpcConfig.getProperty("TPC.DeviceServer.IP").toString();
      int mTPC_Port = Integer.parseInt( tpcConfig.getProperty("TPC.DeviceServer.Port").toString() );
      try {
        diskService = TPCAPIProxyImpl.getDiskProxy(mTPC_User, mTPC_Pwd, mTPC_IP, mTPC_Port);
      } catch (eTPCException e) {
        if(logger.isLoggable( Level.SEVERE ) ) logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "Unable to get the TPC IDiskManagerService due to this exception: ", e);
        throw e;
      }
    }
    return diskService;
  }
 
  /**
   * Returns the connection properties from the ETPC_ConnectionCfg singleton, or null after logging
   * when loading fails, so every caller must test for null.
   */
  @SuppressWarnings("javadoc")
  public static Properties getTPCConfig(){
    String sourceMethod = "getTPCConfig";
    Properties tpcConfig=null;
    try {
      tpcConfig = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
    } catch (eTPCException e) {
      if(logger.isLoggable( Level.SEVERE ) ) logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "Unable to get the TPC connection config due to this exception: ", e);
    }
    return tpcConfig;
  }

  /**
   * Returns the server IP property, or an empty string when no config is available.
   */
  @SuppressWarnings("javadoc")
  public static String getTPCIP(){
    String mTPC_IP="";
    Properties tpcConfig = getTPCConfig();
    if(tpcConfig != null){
      mTPC_IP = tpcConfig.getProperty("TPC.DeviceServer.IP").toString();
    }
    return mTPC_IP;
  }

  /**
   * Returns the user property, or an empty string when no config is available.
   */
  public static String getTCPUser(){
    String mTPC_User ="";
    Properties tpcConfig = getTPCConfig();
    if(tpcConfig != null){
      mTPC_User =tpcConfig.getProperty("TPC.DeviceServer.User").toString();
    }
    return mTPC_User;
  }

  /**
   * Returns the password property, or an empty string when no config is available.
   */
  public static String getTCPPassword(){
    String mTPC_Pwd = "";
    Properties tpcConfig = getTPCConfig();
    if(tpcConfig != null){
      mTPC_Pwd = tpcConfig.getProperty("TPC.DeviceServer.Password").toString();
    }
    return mTPC_Pwd;
  }

  /**
   * Maps a CIMOM error id, case-insensitively, to user text; getCIMOM_Err_code tests the same ids
   * in the same order. Unknown ids, including UNKNOWN_ISSUE from addCIMOM, give the
   * contact-administrator text.
   */
  @SuppressWarnings("javadoc")
  private static String getCIMOM_Err_msg( String errID) {
    String err_msg = null;
    if ( errID.equalsIgnoreCase( "CIMCLIENT_ERROR") ) {
      err_msg = "The CIMOM connection failed due to CIM error";
    } else if (errID.equalsIgnoreCase("INVALID_NAMESPACE")) {
      err_msg = "The interop Namespace is not correct. Please correct this parameter";
    } else if (errID.equalsIgnoreCase("LOGIN_FAILED")) {
      err_msg = "There was an authentication error when connecting to the device.  Correct the user ID and password and try again.";
    } else if (errID.equalsIgnoreCase("PENDING_DELETION")) {
      err_msg = "There is a pending delete in process for this CIMOM.";
    } else if (errID.equalsIgnoreCase("REFUSED")) {
      err_msg = "CIMOM refused the connection. Ensure that the protocol, CIMOM IP address, and port are entered correctly. Also verify that the CIMOM is started with the correct IP address and port binded, and verify that the firewall is correctly configured.";
    } else if (errID.equalsIgnoreCase("TIMEOUT")) {
      err_msg = "A timeout occured while processing the request. Please retry request.";
    } else if (errID.equalsIgnoreCase("UNKNOWN_CIM")) {
      err_msg = "An unknown error has occured. Please review all values entered.";
    } else {
      err_msg = "An unknown error has occured. Please contact system administrator to fix the errors.";
    }
    return err_msg;
  }

  /**
   * Code counterpart of getCIMOM_Err_msg; any id not listed gives TPC_SERVER_ERROR_ERRORCODE.
   */
  @SuppressWarnings("javadoc")
	private static int getCIMOM_Err_code( String errID ) {
  	int err_code=0;
  	if ( errID.equalsIgnoreCase( "CIMCLIENT_ERROR") ) {
  		err_code = ETPC_Constants.CIMCLIENT_ERROR_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("INVALID_NAMESPACE")) {
  		err_code = ETPC_Constants.INVALID_NAMESPACE_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("LOGIN_FAILED")) {
  	 err_code = ETPC_Constants.LOGIN_FAILED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("PENDING_DELETION")) {
  	 err_code = ETPC_Constants.PENDING_DELETION_CIM_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("REFUSED")) {
  	 err_code = ETPC_Constants.REFUSED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("TIMEOUT")) {
  	 err_code = ETPC_Constants.TIMEOUT_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("UNKNOWN_CIM")) {
  	 err_code = ETPC_Constants.UNKNOWN_CIM_ERRORCODE;
  	} else {
  	 err_code = ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE;
  	}
  	return err_code;
  }
  
  /**
   * Maps NAPI error ids to text. NOConnection and CONNFAILED share a text, as do XIV_NAPI and
   * DS8K_NAPI, and unknown ids give the contact-administrator text.
   */
  @SuppressWarnings("javadoc")
	private static String getNAPI_Err_msg( String errID ) {
  	String err_msg = null;
  	if ( errID.equalsIgnoreCase( "AUTHFAILED") ) {
  		err_msg = "Authentication failed, please make sure the user identifier and password are correctly entered.";
  	} else if (errID.equalsIgnoreCase("NOConnection")) {
  		err_msg = "The connection to the subsystem failed. Please make sure the cluster/subsystem is up and IP address and SSH key file are entered correctly.";
  	} else if (errID.equalsIgnoreCase("CONNFAILED")) {
  	 err_msg = "The connection to the subsystem failed. Please make sure the cluster/subsystem is up and IP address and SSH key file are entered correctly.";
  	} else if (errID.equalsIgnoreCase("INVALID_PRIVATE_KEY_FORMAT")) {
  	 err_msg = "Invalid private key format.";
  	} else if (errID.equalsIgnoreCase("INVALID_PRIVATE_KEY_LOCATION")) {
  	 err_msg = "Invalid private key location.";
  	} else if (errID.equalsIgnoreCase("MISSINGPASSPHRASE")) {
  	 err_msg = "Passphrase is required. Please specify one.";
  	} else if (errID.equalsIgnoreCase("PENDING_DELETION")) {                                      
  	 err_msg = "Subsystem is in delete pending state.";
  	} else if (errID.equalsIgnoreCase("SSH_KEY_TRANSFER_FAILED")) {
  	 err_msg = "Unable to transfer the key(s) to the TPC server.";
  	} else if (errID.equalsIgnoreCase("UNKNOWN_NAPI")) {
  	 err_msg = "The connection to the subsystem failed due to an unknown error. Please make sure the cluster/subsystem is up.";
  	} else if (errID.equalsIgnoreCase("UNSUPPORTED_SSH_KEY_FORMAT")) {
  	 err_msg = "The specified private key file format is not supported. Please convert it to Open SSH (.pem) key file format if the key has a passphrase.";
  	} else if (errID.equalsIgnoreCase("UNSUPPORTEDVER")) {
  	 err_msg = "Unsupported Secure Shell protocol was used.";
  	} else if (errID.equalsIgnoreCase("WRONGPASSPHRASE")) {
  	 err_msg = "Passphrase was incorrect.";
  	} else if (errID.equalsIgnoreCase("XIV_NAPI")) {
  	 err_msg = "The connection to the subsystem failed. Please make sure the user identifier, password and IP address are correctly entered.";
  	} else if (errID.equalsIgnoreCase("DS8K_NAPI")) {
  	 err_msg = "The connection to the subsystem failed. Please make sure the user identifier, password and IP address are correctly entered.";
  	} else { 
  	 err_msg = "An unknown error has occured. Please contact system administrator to fix the errors.";
  	}
  	return err_msg;
  }
  
  /**
   * Code counterpart of getNAPI_Err_msg. NOConnection and CONNFAILED share CONNFAILED_ERRORCODE,
   * and any id not listed gives TPC_SERVER_ERROR_ERRORCODE, which addDS8K_NAPI uses to spot an
   * unknown id.
   */
  @SuppressWarnings("javadoc")
private static int getNAPI_Err_code( String errID ) {
  	int err_code=0;
  	if ( errID.equalsIgnoreCase( "AUTHFAILED") ) {
  		err_code = ETPC_Constants.AUTHFAILED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("NOConnection")) {
  		err_code = ETPC_Constants.CONNFAILED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("CONNFAILED")) {
  	 err_code = ETPC_Constants.CONNFAILED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("INVALID_PRIVATE_KEY_FORMAT")) {
  	 err_code = ETPC_Constants.INVALID_PRIVATE_KEY_FORMAT_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("INVALID_PRIVATE_KEY_LOCATION")) {
  	 err_code = ETPC_Constants.INVALID_PRIVATE_KEY_LOCATION_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("MISSINGPASSPHRASE")) {
  	 err_code = ETPC_Constants.MISSINGPASSPHRASE_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("PENDING_DELETION")) {                                      
  	 err_code = ETPC_Constants.PENDING_DELETION_NAPI_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("SSH_KEY_TRANSFER_FAILED")) {
  	 err_code = ETPC_Constants.SSH_KEY_TRANSFER_FAILED_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("UNKNOWN_NAPI")) {
  	 err_code = ETPC_Constants.UNKNOWN_NAPI_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("UNSUPPORTED_SSH_KEY_FORMAT")) {
  	 err_code = ETPC_Constants.UNSUPPORTED_SSH_KEY_FORMAT_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("UNSUPPORTEDVER")) {
  	 err_code = ETPC_Constants.UNSUPPORTEDVER_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("WRONGPASSPHRASE")) {
  	 err_code = ETPC_Constants.WRONGPASSPHRASE_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("XIV_NAPI")) {
  	 err_code = ETPC_Constants.XIV_NAPI_ERRORCODE;
  	} else if (errID.equalsIgnoreCase("DS8K_NAPI")) {
  	 err_code = ETPC_Constants.DS8K_NAPI_ERRORCODE;
  	} else { 
  	 err_code = ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE;
  	}
  	return err_code;
  }

  /**
   * For each given switch, asks for its missing fabric WWN, collects the distinct non-null ones
   * and removes their missing devices in one call. Result codes are only logged, not checked. An
   * exception anywhere becomes TPC_SERVER_ERROR_ERRORCODE with the cause.
   */
  static public void removeFabricMissingDevices(final IFabricManagerService pProxy , ArrayList<String> cDeviceList ) throws eTPCException {
	  final String methodName = "removeFabricMissingDevices";
	  ArrayList<String> mFabricList = new ArrayList<String>();
	  HashSet<String> mFabricSet = new HashSet<String>();
	  try
	  {
		  // Collect the missing fabrics of the given switches
		  for ( final String aSwitch : cDeviceList ){

			  if ( logger.isLoggable(Level.FINEST )) {
				  logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getMissingFabricWWNForSwitchWWN(aSwitch)" );
			  }
			  String fabric = pProxy.getMissingFabricWWNForSwitchWWN( aSwitch );
			  if ( logger.isLoggable(Level.FINEST )) {
				  logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getMissingFabricWWNForSwitchWWN(aSwitch)" );
			  }

			  // Set semantics mean that two switches in the same missing fabric produce one entry
			  // in the removal call.
			  if(fabric != null) mFabricSet.add( fabric );
		  }

		  mFabricList.addAll(mFabricSet);

		  if (mFabricList.size() == 0 ) {
			  if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName, "No missing fabrics to be deleted:"); }
		  } else {
			  String[] fabricWWNset = mFabricList.toArray(new String[mFabricList.size()]);
			  if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName, "Missing fabrics to be deleted:"
					  + Arrays.toString( fabricWWNset ) ); }

			  if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.removeFabricMissingDevices(fabricWWNset)" );}
			  TPCResult[] results = pProxy.removeFabricMissingDevices(fabricWWNset);
			  if ( logger.isLoggable(Level.FINEST )){ logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.removeFabricMissingDevices(fabricWWNset)" );}
			  for ( TPCResult result : results )
			  {
				  logSyncResult(result);
			  }
		  }
	  }
	  catch ( Exception e )
	  {
		  logger.logp( Level.SEVERE, CLASSNAME, methodName, "Missing fabric delete throws exception: ", e );
		  throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
	  }
  }

  /**
   * Maps a version name, case-insensitively, to the number string addSVC_NAPI expects: svc4 gives
   * "4", svc5 and v7000 give "5", and svc6 gives "6". Null or any other name is logged and
   * rejected with the generic server error.
   */
  public static String validateVersion(String version) throws eTPCException {
	final String sourceMethod = "validateVersion";
    if(version == null){
     final String msg = "Empty version was passed in.  SVC add datasource needs the version parameter.";
     logger.logp(Level.SEVERE, CLASSNAME, sourceMethod,msg);
     throw new eTPCException("The TPC server has an internal error" , ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
    }

    if(version.equalsIgnoreCase("svc4")){
      return "4";
    }
    if(version.equalsIgnoreCase("svc5")){
      return "5";
    }

    //v7000 is technically as SVC
    if(version.equalsIgnoreCase("v7000")){
      return "5";
    }

    if(version.equalsIgnoreCase("svc6")){
    	return "6";
      }
    //If we hit this point, then the version passed in didn't exist.  So we need to fail it.
    final String msg = "The version passed in is not valid for SVC add datasource.  Version passed in: " + version;
    logger.logp(Level.SEVERE, CLASSNAME, sourceMethod,msg);
    throw new eTPCException("The TPC server has an internal error" , ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
  }

  /**
   * Maps version names to display form: svc4 gives "SVC 4", svc5 gives "SVC 5", and svc6 and v7000
   * give "SVC 6". Unknown names are returned unchanged instead of failing, and only null throws.
   */
  public static String convertValidVersion(String version) throws eTPCException {
 	final String sourceMethod = "validateVersion";
    if(version == null){
     final String msg = "Empty version was passed in.  SVC add datasource needs the version parameter.";
     logger.logp(Level.SEVERE, CLASSNAME, sourceMethod,msg);
     throw new eTPCException("The TPC server has an internal error" , ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
    }

    if(version.equalsIgnoreCase("svc4")){
      return "SVC 4";
    }

    if(version.equalsIgnoreCase("svc5")){
      return "SVC 5";
    }

    if(version.equalsIgnoreCase("svc6")){
    	return "SVC 6";
    }

    //v7000 is treated the same as SVC.
    if(version.equalsIgnoreCase("v7000")){
      return "SVC 6";
    }

    return version;
  }

  /**
   * Reverses convertValidVersion for the three SVC display forms, so "SVC 4" gives "svc4" and so
   * on, matched case-insensitively. Anything else, including "v7000", is returned unchanged, and
   * only null throws.
   */
  public static String convertSCValidVersion(final String version) throws eTPCException {
   	final String sourceMethod = "convertSCValidVersion";
      if(version == null){
       final String msg = "Empty version was passed in.";
       logger.logp(Level.SEVERE, CLASSNAME, sourceMethod,msg);
       throw new eTPCException("The TPC server has an internal error" , ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
      }

      if(version.equalsIgnoreCase("SVC 4")){
        return "svc4";
      }

      if(version.equalsIgnoreCase("SVC 5")){
        return "svc5";
      }

      if(version.equalsIgnoreCase("SVC 6")){
    	  return "svc6";
      }
     
      if(version.equalsIgnoreCase("SVC 6")){
    	  return "svc6";
      }

      return version;
    }

    /**
     *  Decide whether the managed sub-system of a datasource already exists in a collection of NAPIs (DataSources).
     *  The first device managed by the datasource is compared with the first device of each NAPI.
     *  @param napis The list of datasources (NAPIs).
     *  @param datasourceIP  The IP address of datasource.
     *  @return false - the managed subSystem not exists in napis, true - the managed sub-system exists in napis
     *  @exception eTPCException return 1022 error code
     */
    public static boolean isManagedDeviceExisted(final IDiskManagerService pProxy, NAPI[] napis , final String datasourceIP)throws eTPCException{

      final String methodName = "isManagedDeviceExisted";

      boolean result = false;
      ArrayList<String[]> mSS_IDs = null;
      ArrayList<String> mDeviceList = new ArrayList<String>();

      if(napis == null || napis.length == 0){
        // No condition to compare with.
        return result;
      }

      try
      {
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Calling TPC IDiskManagerService.getNAPItoDevices(datasourceIP)" );
        }
        // The new data source must manage at least one device, and its first device becomes the
        // value every existing NAPI is compared with.
        mSS_IDs = pProxy.getNAPItoDevices( datasourceIP );
        if ( logger.isLoggable( Level.FINEST ) ) {
          logger.logp( Level.FINEST, CLASSNAME, methodName, "Returned from TPC IDiskManagerService.getNAPItoDevices(datasourceIP)" );
        }
      }
      catch ( Exception e )
      {
        logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC Exception with getNAPItoDevices: ", e );
        throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
      }

      if(mSS_IDs != null){
        for ( final String[] dev_list : mSS_IDs )
        {
          if ( dev_list != null && dev_list.length >= 2 )
          {
            if ( logger.isLoggable( Level.FINEST ) )
              logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
            mDeviceList.add( dev_list[1] );
          }
        }
      }

      if(mDeviceList.size()==0){
        //This case is when the NAPI IP is valid, but doesn't manage any devices
        throw new eTPCException( "No storage subsystems found that are managed by the NAPI provider. Ensure that the configuration of the NAPI provider is correct, then try the action again.",
            ETPC_Constants.NAPI_NOT_MANAGING_STORAGE_ERRORCODE);
      }

      // Example: the new source has devices [S1, S2]; NAPIs with lists [S3] and [S1, S4] give true
      // on the second one, while [S2, S1] would not match because only first elements are
      // compared.
      String addedDevice = mDeviceList.get(0);
      String ip;
      for(NAPI napi : napis){
        // The list is reused and cleared for each NAPI, so a NAPI without devices leaves it empty
        // and is skipped by the size test.
        mDeviceList.clear();
        ip = napi.getNapiIP();
        try {
          // A lookup failure for any single NAPI aborts the whole check with an exception rather
          // than skipping that NAPI.
          mSS_IDs = pProxy.getNAPItoDevices(ip);
        } catch (Exception e) {
          logger.logp( Level.SEVERE, CLASSNAME, methodName, "eTPC Exception with getNAPItoDevices: ", e );
          throw new eTPCException( "The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e );
        }
        if(mSS_IDs != null){
          for ( final String[] dev_list : mSS_IDs )
          {
            if ( dev_list != null && dev_list.length >= 2 )
            {
              if ( logger.isLoggable( Level.FINEST ) )
                logger.logp( Level.FINEST, CLASSNAME, methodName, dev_list[0] + ": " + dev_list[1] );
              mDeviceList.add( dev_list[1] );
            }
          }
        }

        if(mDeviceList.size()!= 0 && mDeviceList.get(0).equals(addedDevice) ){
          // Found the managed subSystem in the same NAPIs.
          result = true;
          break;
        }
      }
      return result;
    }

} // end class TPCAPIProxyImpl
