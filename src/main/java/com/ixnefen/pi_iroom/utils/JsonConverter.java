/*
 * Converts the SDK's message, request, result, event and config objects to and from JSON text,
 * using one Gson instance built with the package's PIGsonAdapterFactory. getInstance lazily
 * creates a single converter that keeps the logger from that first call, and every conversion then
 * goes through the same mGson. Each xToJson method serializes by a class it names explicitly, and
 * each parseX method deserializes into one. All of them catch only JsonSyntaxException, log its
 * stack trace (the AppKey pair excepted) and return a fallback instead of throwing. That fallback
 * is "{}" for most serializers and null for the mix music, metronome and camera zoom serializers
 * and for every parser, so callers must handle null.
 */
package com.ixnefen.pi_iroom.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.core.PIiRoomMessage;
import com.ixnefen.pi_iroom.data.A50RefreshRequest;
import com.ixnefen.pi_iroom.data.A50RefreshResult;
import com.ixnefen.pi_iroom.data.A50StateEvent;
import com.ixnefen.pi_iroom.data.AddSynchronousEventData;
import com.ixnefen.pi_iroom.data.AliyunDNSResponse;
import com.ixnefen.pi_iroom.data.AppKey;
import com.ixnefen.pi_iroom.data.CameraZoom;
import com.ixnefen.pi_iroom.data.CancelSynchronousEventData;
import com.ixnefen.pi_iroom.data.ChangeRefreshRequestSpec;
import com.ixnefen.pi_iroom.data.ChangeRefreshResultSpec;
import com.ixnefen.pi_iroom.data.CheckStreamingRequest;
import com.ixnefen.pi_iroom.data.CheckStreamingResult;
import com.ixnefen.pi_iroom.data.ConfigResult;
import com.ixnefen.pi_iroom.data.FunctionSeqRequest;
import com.ixnefen.pi_iroom.data.FunctionSeqResult;
import com.ixnefen.pi_iroom.data.IAEvent;
import com.ixnefen.pi_iroom.data.LegacyCmdSpec;
import com.ixnefen.pi_iroom.data.MergeInfoSpec;
import com.ixnefen.pi_iroom.data.MetronomeChannelConfigSpec;
import com.ixnefen.pi_iroom.data.MicControlState;
import com.ixnefen.pi_iroom.data.MicState;
import com.ixnefen.pi_iroom.data.MixMusicConfigSpec;
import com.ixnefen.pi_iroom.data.MscControlAEvent;
import com.ixnefen.pi_iroom.data.MscControlMessage;
import com.ixnefen.pi_iroom.data.PeerPushState;
import com.ixnefen.pi_iroom.data.PreloadRequest;
import com.ixnefen.pi_iroom.data.ReportAliveRequest;
import com.ixnefen.pi_iroom.data.ReportAliveResult;
import com.ixnefen.pi_iroom.data.SelfStateEvent;
import com.ixnefen.pi_iroom.data.SigMessage;
import com.ixnefen.pi_iroom.data.SplitInfoSpec;
import com.ixnefen.pi_iroom.data.StateEvent;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Apart from the static singleton reference, the class holds only final fields assigned once in
 * the constructor, so every method reads the same logger and Gson.
 */
public class JsonConverter {
  /**
   * Tag passed with every error line this class writes to the logger.
   */
  private static final String TAG = "JsonConverter";
  /**
   * Volatile is needed for the double-checked lock in getInstance: a thread that sees a non-null
   * value in the unsynchronized check must also see the fields the constructor assigned, which the
   * volatile write and read guarantee.
   */
  private static volatile JsonConverter sInstance = null;
  /**
   * Must be non-null once any conversion can fail, because the catch blocks call it without a
   * check; only the two AppKey methods never touch it.
   */
  private final Logger mLogger;

  /**
   * Built once and shared by every method, so serializers and parsers always see the same
   * registered adapters and a value written here reads back with the same rules.
   */
  private final Gson mGson;

  /**
   * Private, so the only way to obtain an instance is through getInstance.
   */
  private JsonConverter(Logger logger) {
    mLogger = logger;
    // Gson consults the registered factory before its built-in reflective adapters; types the
    // factory does not handle fall back to Gson's default field-by-field mapping.
    mGson = new GsonBuilder().registerTypeAdapterFactory(PIGsonAdapterFactory.create()).create();
  }

  /**
   * Gives the selector used when j2objc translates this method; the Java name is unchanged.
   */
  @ObjectiveCName("getInstanceWithLogger:")
  public static JsonConverter getInstance(Logger logger) {
    // Unlocked fast path: once the instance exists, callers return without taking the class lock.
    if (sInstance == null) {
      synchronized (JsonConverter.class) {
        // Rechecked under the lock so that two threads that both saw null in the first check
        // create only one converter; the second thread finds it already set.
        if (sInstance == null) {
          // The logger is used only here. If getInstance(a) runs first and getInstance(b) later,
          // both calls return the same object, which still logs to a, and b is ignored.
          sInstance = new JsonConverter(logger);
        }
      }
    }
    return sInstance;
  }

  @ObjectiveCName("messageToJson:")
  public String messageToJson(PIiRoomMessage message) {
    try {
      // Gson picks the adapter from the class passed here, not from the runtime class of message.
      return mGson.toJson(message, PIiRoomMessage.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "messageToJson error: " + ExceptionUtils.getStackTrace(e));
      // "{}" is a well-formed empty object, so callers that send or reparse the result need no
      // null check, though it carries no fields.
      return "{}";
    }
  }

  @ObjectiveCName("changeRefreshRequestToJson:")
  public String changeRefreshRequestToJson(ChangeRefreshRequestSpec requestSpec) {
    try {
      // This request type is only serialized here; this class has no matching parser for it.
      return mGson.toJson(requestSpec, ChangeRefreshRequestSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "changeRefreshRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("functionSeqRequestToJson:")
  public String functionSeqRequestToJson(FunctionSeqRequest requestSpec) {
    try {
      return mGson.toJson(requestSpec, FunctionSeqRequest.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "functionSeqRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * The selector keeps the capital letter of the Java name, unlike the lowercase selectors of the
   * other methods, and Objective-C callers must spell it exactly that way.
   */
  @ObjectiveCName("A50RefreshRequestToJson:")
  public String A50RefreshRequestToJson(A50RefreshRequest requestSpec) {
    try {
      return mGson.toJson(requestSpec, A50RefreshRequest.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "A50RefreshRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("checkStreamingRequestToJson:")
  public String checkStreamingRequestToJson(CheckStreamingRequest requestSpec) {
    try {
      return mGson.toJson(requestSpec, CheckStreamingRequest.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "checkStreamingRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * The selector and log text say reportRequest while the parameter is a ReportAliveRequest; the
   * reverse direction uses ReportAliveResult in parseReportAliveResult.
   */
  @ObjectiveCName("reportRequestToJson:")
  public String reportRequestToJson(ReportAliveRequest requestSpec) {
    try {
      return mGson.toJson(requestSpec, ReportAliveRequest.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "reportRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("preloadRequestToJson:")
  public String preloadRequestToJson(PreloadRequest requestSpec) {
    try {
      return mGson.toJson(requestSpec, PreloadRequest.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "preloadRequestToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("changeRefreshResultToJson:")
  public String changeRefreshResultToJson(ChangeRefreshResultSpec resultSpec) {
    try {
      // Writes a single object, not an array. Text from here fits parseChangeRefreshResult but not
      // parseChangeRefreshResultList, which expects an array.
      return mGson.toJson(resultSpec, ChangeRefreshResultSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "changeRefreshResultToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * LegacyCmdSpec round-trips through this method and parseLegacyCmd using the same mGson, so an
   * adapter change affects both directions.
   */
  @ObjectiveCName("legacyCmdToJson:")
  public String legacyCmdToJson(LegacyCmdSpec legacyCmdSpec) {
    try {
      return mGson.toJson(legacyCmdSpec, LegacyCmdSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "legacyCmdToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * Merge and split specs are only serialized in this class; no parser reads them back.
   */
  @ObjectiveCName("mergeInfoToJson:")
  public String mergeInfoToJson(MergeInfoSpec mergeInfoSpec) {
    try {
      return mGson.toJson(mergeInfoSpec, MergeInfoSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "mergeInfoToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("splitInfoToJson:")
  public String splitInfoToJson(SplitInfoSpec splitInfoSpec) {
    try {
      return mGson.toJson(splitInfoSpec, SplitInfoSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "splitInfoToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("iaEventToJson:")
  public String iaEventToJson(IAEvent iaEvent) {
    try {
      return mGson.toJson(iaEvent, IAEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "iaEventToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("mscControlIaEventToJson:")
  public String mscControlIaEventToJson(MscControlAEvent mscControlIaEvent) {
    try {
      // The selector and parameter name say IaEvent, while the serialized class is
      // MscControlAEvent.
      return mGson.toJson(mscControlIaEvent, MscControlAEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "mscControlIaEventToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * Paired with parseSigMessage, which reads the same class back.
   */
  @ObjectiveCName("sigMessageToJson:")
  public String sigMessageToJson(SigMessage sigMessage) {
    try {
      return mGson.toJson(sigMessage, SigMessage.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "sigMessageToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  /**
   * Cancel and add synchronous event data each have a matching parser further down.
   */
  @ObjectiveCName("cancelSynchronousEventDataToJson:")
  public String cancelSynchronousEventDataToJson(CancelSynchronousEventData eventData) {
    try {
      return mGson.toJson(eventData, CancelSynchronousEventData.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "cancelSynchronousEventDataToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("addSynchronousEventDataToJson:")
  public String addSynchronousEventDataToJson(AddSynchronousEventData eventData) {
    try {
      return mGson.toJson(eventData, AddSynchronousEventData.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "addSynchronousEventDataToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("appKeyToJson:")
  public String appKeyToJson(AppKey appKey) {
    try {
      return mGson.toJson(appKey, AppKey.class);
    } catch (JsonSyntaxException e) {
      // The failure is swallowed without logging, so a bad AppKey leaves no trace and the caller
      // just gets "{}".
      return "{}";
    }
  }

  @ObjectiveCName("stateEventToJson:")
  public String stateEventToJson(StateEvent stateEvent) {
    try {
      // Paired with parseStateEventData, whose name differs but which reads the same StateEvent
      // class.
      return mGson.toJson(stateEvent, StateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "stateEventToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("selfStateEventToJson:")
  public String selfStateEventToJson(SelfStateEvent stateEvent) {
    try {
      return mGson.toJson(stateEvent, SelfStateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "selfStateEventToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("mscControlMessageToJson:")
  public String mscControlMessageToJson(MscControlMessage mscControlMessage) {
    try {
      return mGson.toJson(mscControlMessage, MscControlMessage.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "mscControlMessageToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  @ObjectiveCName("mixMusicConfigToJson:")
  public String mixMusicConfigToJson(MixMusicConfigSpec config) {
    try {
      return mGson.toJson(config, MixMusicConfigSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "mixMusicConfigToJson error: " + ExceptionUtils.getStackTrace(e));
      // Unlike most serializers, this returns null on failure, so callers must check for null
      // before using the text.
      return null;
    }
  }

  @ObjectiveCName("metronomeChannelConfigToJson:")
  public String metronomeChannelConfigToJson(MetronomeChannelConfigSpec config) {
    try {
      return mGson.toJson(config, MetronomeChannelConfigSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "metronomeChannelConfigToJson error: " + ExceptionUtils.getStackTrace(e));
      // Returns null on failure, like the mix music serializer.
      return null;
    }
  }

  @ObjectiveCName("cameraZoomToJson:")
  public String cameraZoomToJson(CameraZoom cameraZoom) {
    try {
      return mGson.toJson(cameraZoom, CameraZoom.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "cameraZoomToJson error: " + ExceptionUtils.getStackTrace(e));
      // Also returns null on failure; the only parser-free difference from the "{}" serializers is
      // this fallback value.
      return null;
    }
  }

  @ObjectiveCName("a50StateEventToJson:")
  public String a50StateEventToJson(A50StateEvent stateEvent) {
    try {
      return mGson.toJson(stateEvent, A50StateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "a50StateEventToJson error: " + ExceptionUtils.getStackTrace(e));
      // Back to the "{}" fallback used by most serializers.
      return "{}";
    }
  }

  @ObjectiveCName("parseChangeRefreshResultList:")
  public List<ChangeRefreshResultSpec> parseChangeRefreshResultList(String json) {
    try {
      // The anonymous TypeToken subclass keeps the generic argument at runtime. Passing List.class
      // instead would leave Gson without an element type, so elements would not become
      // ChangeRefreshResultSpec objects. For example, "[{},{}]" yields a list of two specs, while
      // "{}" is an object rather than an array, so Gson throws JsonSyntaxException and this method
      // returns null.
      Type type = new TypeToken<List<ChangeRefreshResultSpec>>() {}.getType();
      // The cast to the generic list is unchecked. Null or empty input makes Gson return null
      // without an exception, so nothing is logged in that case.
      return mGson.fromJson(json, type);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseChangeRefreshResultList error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseMessage:")
  public PIiRoomMessage parseMessage(String json) {
    try {
      // Example: "{" is truncated, so Gson throws JsonSyntaxException, the error is logged and
      // null is returned; "" makes Gson return null directly with no log line.
      return mGson.fromJson(json, PIiRoomMessage.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseMessage error: " + ExceptionUtils.getStackTrace(e));
      // Malformed input and empty input both end in null, and only the log distinguishes them.
      return null;
    }
  }

  @ObjectiveCName("parseChangeRefreshResult:")
  public ChangeRefreshResultSpec parseChangeRefreshResult(String json) {
    try {
      // Reads one object; use parseChangeRefreshResultList when the text is an array.
      return mGson.fromJson(json, ChangeRefreshResultSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseChangeRefreshResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseA50RefreshResult:")
  public A50RefreshResult parseA50RefreshResult(String json) {
    try {
      // A JSON value of the wrong kind for a field, such as text where a number is expected, also
      // surfaces as JsonSyntaxException and yields null.
      return mGson.fromJson(json, A50RefreshResult.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseA50RefreshResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseCheckStreamingResult:")
  public CheckStreamingResult parseCheckStreamingResult(String json) {
    try {
      // The type is given as a Class, so no TypeToken is needed; the result is already typed as
      // CheckStreamingResult.
      return mGson.fromJson(json, CheckStreamingResult.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseCheckStreamingResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseFunctionSeqResult:")
  public FunctionSeqResult parseFunctionSeqResult(String json) {
    try {
      // Same contract as the other parsers: a typed object, or null on a syntax error or empty
      // input.
      return mGson.fromJson(json, FunctionSeqResult.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseFunctionSeqResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseReportAliveResult:")
  public ReportAliveResult parseReportAliveResult(String json) {
    try {
      return mGson.fromJson(json, ReportAliveResult.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseReportAliveResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseConfigResult:")
  public ConfigResult parseConfigResult(String json) {
    try {
      // ConfigResult is only parsed in this class and never serialized.
      return mGson.fromJson(json, ConfigResult.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseConfigResult error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseLegacyCmd:")
  public LegacyCmdSpec parseLegacyCmd(String json) {
    try {
      // Reads what legacyCmdToJson writes.
      return mGson.fromJson(json, LegacyCmdSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseLegacyCmd error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseIAEvent:")
  public IAEvent parseIAEvent(String json) {
    try {
      // Reads what iaEventToJson writes.
      return mGson.fromJson(json, IAEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseIAEvent error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseCancelSynchronousEventData:")
  public CancelSynchronousEventData parseCancelSynchronousEventData(String json) {
    try {
      // Reads what cancelSynchronousEventDataToJson writes.
      return mGson.fromJson(json, CancelSynchronousEventData.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseCancelSynchronousEventData error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseAddSynchronousEventData:")
  public AddSynchronousEventData parseAddSynchronousEventData(String json) {
    try {
      // Reads what addSynchronousEventDataToJson writes.
      return mGson.fromJson(json, AddSynchronousEventData.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseAddSynchronousEventData error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseAliyunDNSResponse:")
  public AliyunDNSResponse parseAliyunDNSResponse(String json) {
    try {
      // This DNS response type is only parsed here and has no serializer.
      return mGson.fromJson(json, AliyunDNSResponse.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseAliyunDNSResponse error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseSigMessage:")
  public SigMessage parseSigMessage(String json) {
    try {
      // Reads what sigMessageToJson writes.
      return mGson.fromJson(json, SigMessage.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseSigMessage error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseAppKey:")
  public AppKey parseAppKey(String json) {
    try {
      return mGson.fromJson(json, AppKey.class);
    } catch (JsonSyntaxException e) {
      // Silent like appKeyToJson: a malformed key yields null with no log output.
      return null;
    }
  }

  @ObjectiveCName("parseStateEventData:")
  public StateEvent parseStateEventData(String json) {
    try {
      // The method name ends in Data, but the result is the StateEvent written by
      // stateEventToJson.
      return mGson.fromJson(json, StateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseStateEventData error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseSelfStateEventData:")
  public SelfStateEvent parseSelfStateEventData(String json) {
    try {
      // Reads what selfStateEventToJson writes.
      return mGson.fromJson(json, SelfStateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseSelfStateEventData error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseMixMusicConfig:")
  public MixMusicConfigSpec parseMixMusicConfig(String json) {
    try {
      // Returns null on failure, the same fallback as its serializer.
      return mGson.fromJson(json, MixMusicConfigSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseMixMusicConfig error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseMetronomeChannelConfig:")
  public MetronomeChannelConfigSpec parseMetronomeChannelConfig(String json) {
    try {
      // Null on failure; its serializer also returns null rather than "{}".
      return mGson.fromJson(json, MetronomeChannelConfigSpec.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseMetronomeChannelConfig error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  @ObjectiveCName("parseCameraZoom:")
  public CameraZoom parseCameraZoom(String json) {
    try {
      // Null on failure, matching cameraZoomToJson.
      return mGson.fromJson(json, CameraZoom.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseCameraZoom error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  /**
   * The selector says A50StateData, while the result type is A50StateEvent.
   */
  @ObjectiveCName("parseA50StateData:")
  public A50StateEvent parseA50StateData(String json) {
    try {
      return mGson.fromJson(json, A50StateEvent.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseA50StateData error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  /**
   * This method and the five after it carry no ObjectiveCName, so j2objc derives their selectors
   * from the Java signature.
   */
  public String peerPushStateToJson(PeerPushState peerPushState) {
    try {
      return mGson.toJson(peerPushState, PeerPushState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "peerPushStateToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  public PeerPushState parsePeerPushState(String json) {
    try {
      // Reads what peerPushStateToJson writes.
      return mGson.fromJson(json, PeerPushState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parsePeerPushState error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  public String micStateToJson(MicState micState) {
    try {
      // Uses the "{}" fallback on failure.
      return mGson.toJson(micState, MicState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "micStateToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  public MicState parseMicState(String json) {
    try {
      // Reads what micStateToJson writes.
      return mGson.fromJson(json, MicState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseMicState error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }

  public String micControlStateToJson(MicControlState micState) {
    try {
      // MicControlState is a separate class from MicState, so each has its own pair of methods.
      return mGson.toJson(micState, MicControlState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "micControlStateToJson error: " + ExceptionUtils.getStackTrace(e));
      return "{}";
    }
  }

  public MicControlState parseMicMicControlState(String json) {
    try {
      // The doubled Mic in the method name is only a name; it reads the MicControlState written by
      // micControlStateToJson.
      return mGson.fromJson(json, MicControlState.class);
    } catch (JsonSyntaxException e) {
      mLogger.e(TAG, "parseMicMicControlState error: " + ExceptionUtils.getStackTrace(e));
      return null;
    }
  }
}
