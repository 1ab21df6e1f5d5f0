/*
 * Maps the protocol's enum types onto Java enums and ties each one to a runtime descriptor built
 * once, from serialized data, in the static initializer at the end of the class. Each nested enum
 * turns a wire number into a constant through forNumber, which returns null for any number it does
 * not list, and turns a constant back into its number through getNumber. Descriptor lookups go the
 * other way: each enum's getDescriptor asks the outer getDescriptor for the file descriptor and
 * picks its own entry by a fixed index, so the first such call forces the outer class, and with it
 * the descriptor build, to initialize. Conversions to and from descriptors rely on declaration
 * order, not on wire numbers: getValueDescriptor indexes by ordinal(), and
 * valueOf(EnumValueDescriptor) indexes a cached values() array by the descriptor's index. No
 * extensions are registered, so both registration entry points leave the registry unchanged.
 */
package com.dalrevo.ucs.vsm.proto;

public final class VsmDefinitionsProto {
  /**
   * The private constructor keeps the class a pure holder of static members and nested enums;
   * nothing ever creates an instance.
   */
  private VsmDefinitionsProto() {}
  /**
   * The body is empty because this file declares no extensions, so a registry passed here comes
   * back with the same contents it had; callers may still call it so every protocol file is
   * registered the same way.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Accepts the full registry type and sends it to the lite overload, so both entry points share
   * one body and register the same (empty) set.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is needed: ExtensionRegistry is a subclass of ExtensionRegistryLite, so without it
    // overload resolution would pick this same method again and recurse until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Protobuf enum {@code ugcs.vsm.proto.Peer_type}
   */
  public enum Peer_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * PEER_TYPE_SERVER = 0;
     */
    PEER_TYPE_SERVER(0),
    /**
     * PEER_TYPE_VSM = 1;
     */
    PEER_TYPE_VSM(1),
    /**
     * PEER_TYPE_VSM_ANDROID = 2;
     */
    PEER_TYPE_VSM_ANDROID(2),
    /**
     * PEER_TYPE_VSM_IOS = 3;
     */
    PEER_TYPE_VSM_IOS(3),
    /**
     * Ends the constant list. Declaration order here fixes ordinal(), which getValueDescriptor and
     * valueOf(EnumValueDescriptor) use as the index into the descriptor's value list, so constants
     * may be added only in the same position they hold in the descriptor.
     */
    ;

    /**
     * PEER_TYPE_SERVER = 0;
     */
    public static final int PEER_TYPE_SERVER_VALUE = 0;
    /**
     * PEER_TYPE_VSM = 1;
     */
    public static final int PEER_TYPE_VSM_VALUE = 1;
    /**
     * PEER_TYPE_VSM_ANDROID = 2;
     */
    public static final int PEER_TYPE_VSM_ANDROID_VALUE = 2;
    /**
     * PEER_TYPE_VSM_IOS = 3;
     */
    public static final int PEER_TYPE_VSM_IOS_VALUE = 3;


    /**
     * Returns the wire number passed to the constructor. For this enum it equals ordinal() (0
     * through 3), but callers must not rely on that in general: in Field_semantic the two differ.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Peer_type valueOf(int value) {
      // Delegates to forNumber, so an unknown number gives null rather than an exception; the
      // implicit valueOf(String) that Java gives every enum still throws IllegalArgumentException
      // for an unknown name, so the overloads behave differently on bad input.
      return forNumber(value);
    }

    /**
     * Maps a wire number to its constant with an explicit switch instead of indexing VALUES, so
     * the mapping keeps working even if numbers and ordinals drift apart. For example,
     * forNumber(2) returns PEER_TYPE_VSM_ANDROID, while forNumber(4) or forNumber(-1) falls to the
     * default.
     */
    public static Peer_type forNumber(int value) {
      switch (value) {
        case 0: return PEER_TYPE_SERVER;
        case 1: return PEER_TYPE_VSM;
        case 2: return PEER_TYPE_VSM_ANDROID;
        case 3: return PEER_TYPE_VSM_IOS;
        // Null is the only signal for a number outside 0..3; every caller must check for it before
        // dereferencing, since no fallback constant is returned.
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup as a protobuf EnumLiteMap for code that works with
     * enums only through that interface; it returns the single shared instance below.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Peer_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * One stateless instance per enum is enough because the lookup only calls forNumber; it is
     * created during enum class initialization, after all constants exist, so the lookup can reach
     * them.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Peer_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Peer_type>() {
            // Gives the same answer as forNumber for every input, including null for numbers
            // outside 0..3, so both lookup paths stay consistent.
            public Peer_type findValueByNumber(int number) {
              return Peer_type.forNumber(number);
            }
          };

    /**
     * Finds this constant's value descriptor by position: ordinal() is used as the list index.
     * PEER_TYPE_VSM_IOS has ordinal 3, so it reads entry 3; this matches only while the Java
     * constant order equals the descriptor's value order.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
    /**
     * Returns the enum-level descriptor shared by all constants; it is the same object the static
     * getDescriptor returns, so identity comparison with it is meaningful.
     */
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * Locates this enum's descriptor as entry 0 of the file descriptor's enum list. The indexes
     * used by the enums in this class run 0 through 28 in declaration order, so inserting or
     * reordering an enum shifts every later index.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Calling the outer getDescriptor here is what triggers initialization of the outer class,
      // so the file descriptor is built on first use of any enum's descriptor rather than when the
      // enum itself is loaded.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Caches values() once, because every values() call returns a new array copy;
     * valueOf(EnumValueDescriptor) indexes this cache on each call.
     */
    private static final Peer_type[] VALUES = values();

    /**
     * Converts a value descriptor back into a constant by its position in the descriptor, not by
     * its number.
     */
    public static Peer_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Compares by identity against this enum's own descriptor, so a value descriptor from any
      // other enum type is rejected before its index could pick an unrelated constant.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // The descriptor index is a zero-based position; here it equals the wire number, but the
      // array lookup is positional, so a descriptor whose index lies past the last constant would
      // fail with ArrayIndexOutOfBoundsException.
      return VALUES[desc.getIndex()];
    }

    /**
     * Holds the wire number for the life of the constant; it is final and set only by the
     * constructor, so getNumber never changes for a given constant.
     */
    private final int value;

    /**
     * Runs once per constant while the enum class initializes; the argument is the number written
     * in the constant list above.
     */
    private Peer_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Peer_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Status_code}
   */
  public enum Status_code
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * STATUS_OK = 0;
     */
    STATUS_OK(0),
    /**
     * STATUS_FAILED = 1;
     */
    STATUS_FAILED(1),
    /**
     * STATUS_INVALID_COMMAND = 2;
     */
    STATUS_INVALID_COMMAND(2),
    /**
     * STATUS_INVALID_PARAM = 3;
     */
    STATUS_INVALID_PARAM(3),
    /**
     * STATUS_INVALID_SESSION_ID = 4;
     */
    STATUS_INVALID_SESSION_ID(4),
    /**
     * STATUS_IN_PROGRESS = 5;
     */
    STATUS_IN_PROGRESS(5),
    /**
     * STATUS_ALTIMETER_REQUIRED = 6;
     */
    STATUS_ALTIMETER_REQUIRED(6),
    /**
     * STATUS_LICENSE_CONSTRAINT = 7;
     */
    STATUS_LICENSE_CONSTRAINT(7),
    /**
     * STATUS_ROUTE_DISTANCE_EXCEED_FENCE = 8;
     */
    STATUS_ROUTE_DISTANCE_EXCEED_FENCE(8),
    /**
     * Closes the nine status constants, numbered 0 through 8 with no gaps, so each ordinal equals
     * its number.
     */
    ;

    /**
     * STATUS_OK = 0;
     */
    public static final int STATUS_OK_VALUE = 0;
    /**
     * STATUS_FAILED = 1;
     */
    public static final int STATUS_FAILED_VALUE = 1;
    /**
     * STATUS_INVALID_COMMAND = 2;
     */
    public static final int STATUS_INVALID_COMMAND_VALUE = 2;
    /**
     * STATUS_INVALID_PARAM = 3;
     */
    public static final int STATUS_INVALID_PARAM_VALUE = 3;
    /**
     * STATUS_INVALID_SESSION_ID = 4;
     */
    public static final int STATUS_INVALID_SESSION_ID_VALUE = 4;
    /**
     * STATUS_IN_PROGRESS = 5;
     */
    public static final int STATUS_IN_PROGRESS_VALUE = 5;
    /**
     * STATUS_ALTIMETER_REQUIRED = 6;
     */
    public static final int STATUS_ALTIMETER_REQUIRED_VALUE = 6;
    /**
     * STATUS_LICENSE_CONSTRAINT = 7;
     */
    public static final int STATUS_LICENSE_CONSTRAINT_VALUE = 7;
    /**
     * STATUS_ROUTE_DISTANCE_EXCEED_FENCE = 8;
     */
    public static final int STATUS_ROUTE_DISTANCE_EXCEED_FENCE_VALUE = 8;


    /**
     * Gives the number written on the wire for a status; STATUS_OK maps to 0, which is also the
     * default for an enum field that was never set.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Status_code valueOf(int value) {
      // Same null-on-unknown behaviour as forNumber; for instance a peer sending 9 yields null
      // here rather than a failure code.
      return forNumber(value);
    }

    /**
     * Uses a switch over the nine listed numbers. Tracing forNumber(5): it matches case 5 and
     * returns STATUS_IN_PROGRESS; forNumber(9) matches no case and reaches the default.
     */
    public static Status_code forNumber(int value) {
      switch (value) {
        case 0: return STATUS_OK;
        case 1: return STATUS_FAILED;
        case 2: return STATUS_INVALID_COMMAND;
        case 3: return STATUS_INVALID_PARAM;
        case 4: return STATUS_INVALID_SESSION_ID;
        case 5: return STATUS_IN_PROGRESS;
        case 6: return STATUS_ALTIMETER_REQUIRED;
        case 7: return STATUS_LICENSE_CONSTRAINT;
        case 8: return STATUS_ROUTE_DISTANCE_EXCEED_FENCE;
        // Any number above 8 or below 0 lands here; code that wants to treat unknown statuses as
        // failures has to map this null itself.
        default: return null;
      }
    }

    /**
     * Supplies the shared lookup for code that resolves status numbers through the EnumLiteMap
     * interface.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Status_code>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Anonymous, stateless wrapper over forNumber; one instance serves every caller.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Status_code> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Status_code>() {
            public Status_code findValueByNumber(int number) {
              return Status_code.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // STATUS_ROUTE_DISTANCE_EXCEED_FENCE has ordinal 8, so it reads entry 8 of the descriptor's
      // value list; the nine Java constants must stay in descriptor order for this to hold.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 1 selects the second enum in the file descriptor, matching this enum's place as the
      // second one declared in this class.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * Cached copy of the nine constants, indexed positionally by the descriptor-based valueOf.
     */
    private static final Status_code[] VALUES = values();

    public static Status_code valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check against this enum's descriptor rejects, for example, a Peer_type value
      // descriptor, which would otherwise resolve to the Status_code constant with the same index.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positional lookup; with nine constants the valid descriptor indexes are 0 through 8.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number fixed at construction and returned unchanged by getNumber.
     */
    private final int value;

    private Status_code(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Status_code)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Severity_code}
   */
  public enum Severity_code
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * SEVERITY_INF = 0;
     */
    SEVERITY_INF(0),
    /**
     * SEVERITY_WARN = 1;
     */
    SEVERITY_WARN(1),
    /**
     * SEVERITY_ERR = 2;
     */
    SEVERITY_ERR(2),
    /**
     * Closes the three severity constants, numbered 0, 1 and 2, in the order the descriptor lists
     * them.
     */
    ;

    /**
     * SEVERITY_INF = 0;
     */
    public static final int SEVERITY_INF_VALUE = 0;
    /**
     * SEVERITY_WARN = 1;
     */
    public static final int SEVERITY_WARN_VALUE = 1;
    /**
     * SEVERITY_ERR = 2;
     */
    public static final int SEVERITY_ERR_VALUE = 2;


    /**
     * Returns 0, 1 or 2; the number, not the ordinal, is what belongs on the wire, even though the
     * two coincide here.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Severity_code valueOf(int value) {
      // Kept as a thin alias of forNumber, so replacing calls to it changes no behaviour.
      return forNumber(value);
    }

    /**
     * Three explicit cases; forNumber(1) returns SEVERITY_WARN and forNumber(3) returns null.
     */
    public static Severity_code forNumber(int value) {
      switch (value) {
        case 0: return SEVERITY_INF;
        case 1: return SEVERITY_WARN;
        case 2: return SEVERITY_ERR;
        // Null for every number except 0, 1 and 2.
        default: return null;
      }
    }

    /**
     * Shared EnumLiteMap entry point for severity numbers.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Severity_code>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Severity_code> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Severity_code>() {
            // Forwards straight to forNumber, so it also returns null for 3 and above.
            public Severity_code findValueByNumber(int number) {
              return Severity_code.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // SEVERITY_ERR has ordinal 2 and therefore reads the third value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 2: this enum is the third entry in the file descriptor's enum list.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(2);
    }

    /**
     * Three-element cache of the constants in declaration order.
     */
    private static final Severity_code[] VALUES = values();

    public static Severity_code valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors that belong to a different enum type, even when their index
      // would be in range.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Index 0, 1 or 2 maps straight to the constant at that position.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final per-constant wire number.
     */
    private final int value;

    private Severity_code(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Severity_code)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Vehicle_type}
   */
  public enum Vehicle_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * VEHICLE_TYPE_GROUND = 0;
     */
    VEHICLE_TYPE_GROUND(0),
    /**
     * VEHICLE_TYPE_FIXED_WING = 1;
     */
    VEHICLE_TYPE_FIXED_WING(1),
    /**
     * VEHICLE_TYPE_MULTICOPTER = 2;
     */
    VEHICLE_TYPE_MULTICOPTER(2),
    /**
     * VEHICLE_TYPE_HELICOPTER = 3;
     */
    VEHICLE_TYPE_HELICOPTER(3),
    /**
     * VEHICLE_TYPE_VTOL = 4;
     */
    VEHICLE_TYPE_VTOL(4),
    /**
     * Closes the five vehicle constants, numbered 0 through 4 with ordinals equal to numbers.
     */
    ;

    /**
     * VEHICLE_TYPE_GROUND = 0;
     */
    public static final int VEHICLE_TYPE_GROUND_VALUE = 0;
    /**
     * VEHICLE_TYPE_FIXED_WING = 1;
     */
    public static final int VEHICLE_TYPE_FIXED_WING_VALUE = 1;
    /**
     * VEHICLE_TYPE_MULTICOPTER = 2;
     */
    public static final int VEHICLE_TYPE_MULTICOPTER_VALUE = 2;
    /**
     * VEHICLE_TYPE_HELICOPTER = 3;
     */
    public static final int VEHICLE_TYPE_HELICOPTER_VALUE = 3;
    /**
     * VEHICLE_TYPE_VTOL = 4;
     */
    public static final int VEHICLE_TYPE_VTOL_VALUE = 4;


    /**
     * VEHICLE_TYPE_GROUND reports 0, which is also what an unset enum field decodes to, so a
     * missing value and an explicit ground value cannot be told apart by number alone.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Vehicle_type valueOf(int value) {
      // Returns null for unknown numbers, just like forNumber.
      return forNumber(value);
    }

    /**
     * Five cases; forNumber(4) returns VEHICLE_TYPE_VTOL and forNumber(5) returns null.
     */
    public static Vehicle_type forNumber(int value) {
      switch (value) {
        case 0: return VEHICLE_TYPE_GROUND;
        case 1: return VEHICLE_TYPE_FIXED_WING;
        case 2: return VEHICLE_TYPE_MULTICOPTER;
        case 3: return VEHICLE_TYPE_HELICOPTER;
        case 4: return VEHICLE_TYPE_VTOL;
        // Anything outside 0..4 lands here.
        default: return null;
      }
    }

    /**
     * Returns the single shared lookup instance for vehicle types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Vehicle_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Vehicle_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Vehicle_type>() {
            // Delegates to forNumber, so both lookups agree on every input.
            public Vehicle_type findValueByNumber(int number) {
              return Vehicle_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Ordinal-based lookup; VEHICLE_TYPE_HELICOPTER with ordinal 3 reads the fourth value
      // descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 3 selects the fourth enum declared in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(3);
    }

    /**
     * Five-element positional cache.
     */
    private static final Vehicle_type[] VALUES = values();

    public static Vehicle_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only value descriptors of this enum type get past this check.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // A descriptor index of 0 through 4 selects the constant at that position.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number, never reassigned.
     */
    private final int value;

    private Vehicle_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Vehicle_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Meta_value}
   */
  public enum Meta_value
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * META_VALUE_NA = 0;
     */
    META_VALUE_NA(0),
    /**
     * Closes a one-constant enum; META_VALUE_NA is both the only value and number 0.
     */
    ;

    /**
     * META_VALUE_NA = 0;
     */
    public static final int META_VALUE_NA_VALUE = 0;


    /**
     * Always 0, since there is only one constant.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Meta_value valueOf(int value) {
      // Same lookup as forNumber: only 0 resolves.
      return forNumber(value);
    }

    /**
     * With a single case, forNumber(0) returns META_VALUE_NA and every other number, such as 1,
     * returns null.
     */
    public static Meta_value forNumber(int value) {
      switch (value) {
        case 0: return META_VALUE_NA;
        // Every nonzero number reaches this default.
        default: return null;
      }
    }

    /**
     * Shared lookup for the one-value enum.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Meta_value>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Meta_value> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Meta_value>() {
            // Returns META_VALUE_NA for 0 and null otherwise, by way of forNumber.
            public Meta_value findValueByNumber(int number) {
              return Meta_value.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() is always 0 here, so this always reads the first and only value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 4: fifth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(4);
    }

    /**
     * One-element cache; the only valid descriptor index is 0.
     */
    private static final Meta_value[] VALUES = values();

    public static Meta_value valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Guards against descriptors of other enum types, whose index 0 would otherwise silently map
      // to META_VALUE_NA.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Any descriptor index other than 0 would fall outside this one-element array.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number, fixed at 0 for the single constant.
     */
    private final int value;

    private Meta_value(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Meta_value)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Subsystem_type}
   */
  public enum Subsystem_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * SUBSYSTEM_TYPE_USER = 0;
     */
    SUBSYSTEM_TYPE_USER(0),
    /**
     * SUBSYSTEM_TYPE_FLIGHT_CONTROLLER = 1;
     */
    SUBSYSTEM_TYPE_FLIGHT_CONTROLLER(1),
    /**
     * SUBSYSTEM_TYPE_GIMBAL = 2;
     */
    SUBSYSTEM_TYPE_GIMBAL(2),
    /**
     * SUBSYSTEM_TYPE_CAMERA = 3;
     */
    SUBSYSTEM_TYPE_CAMERA(3),
    /**
     * SUBSYSTEM_TYPE_ADSB_TRANSPONDER = 4;
     */
    SUBSYSTEM_TYPE_ADSB_TRANSPONDER(4),
    /**
     * SUBSYSTEM_TYPE_WINCH = 5;
     */
    SUBSYSTEM_TYPE_WINCH(5),
    /**
     * SUBSYSTEM_TYPE_HANGAR = 6;
     */
    SUBSYSTEM_TYPE_HANGAR(6),
    /**
     * SUBSYSTEM_TYPE_GPR = 7;
     */
    SUBSYSTEM_TYPE_GPR(7),
    /**
     * SUBSYSTEM_TYPE_ADSB_RECEIVER = 8;
     */
    SUBSYSTEM_TYPE_ADSB_RECEIVER(8),
    /**
     * SUBSYSTEM_TYPE_ADSB_VEHICLE = 9;
     */
    SUBSYSTEM_TYPE_ADSB_VEHICLE(9),
    /**
     * SUBSYSTEM_TYPE_WEATHER_STATION = 10;
     */
    SUBSYSTEM_TYPE_WEATHER_STATION(10),
    /**
     * SUBSYSTEM_TYPE_VSM = 11;
     */
    SUBSYSTEM_TYPE_VSM(11),
    /**
     * SUBSYSTEM_TYPE_LIDAR = 12;
     */
    SUBSYSTEM_TYPE_LIDAR(12),
    /**
     * SUBSYSTEM_TYPE_RANGEFINDER = 13;
     */
    SUBSYSTEM_TYPE_RANGEFINDER(13),
    /**
     * SUBSYSTEM_TYPE_REMOTE_ID = 14;
     */
    SUBSYSTEM_TYPE_REMOTE_ID(14),
    /**
     * SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR = 15;
     */
    SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR(15),
    /**
     * SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR = 16;
     */
    SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR(16),
    /**
     * SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE = 17;
     */
    SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE(17),
    /**
     * SUBSYSTEM_TYPE_ALTIMETER = 18;
     */
    SUBSYSTEM_TYPE_ALTIMETER(18),
    /**
     * Closes nineteen subsystem constants, numbered 0 through 18 without gaps.
     */
    ;

    /**
     * SUBSYSTEM_TYPE_USER = 0;
     */
    public static final int SUBSYSTEM_TYPE_USER_VALUE = 0;
    /**
     * SUBSYSTEM_TYPE_FLIGHT_CONTROLLER = 1;
     */
    public static final int SUBSYSTEM_TYPE_FLIGHT_CONTROLLER_VALUE = 1;
    /**
     * SUBSYSTEM_TYPE_GIMBAL = 2;
     */
    public static final int SUBSYSTEM_TYPE_GIMBAL_VALUE = 2;
    /**
     * SUBSYSTEM_TYPE_CAMERA = 3;
     */
    public static final int SUBSYSTEM_TYPE_CAMERA_VALUE = 3;
    /**
     * SUBSYSTEM_TYPE_ADSB_TRANSPONDER = 4;
     */
    public static final int SUBSYSTEM_TYPE_ADSB_TRANSPONDER_VALUE = 4;
    /**
     * SUBSYSTEM_TYPE_WINCH = 5;
     */
    public static final int SUBSYSTEM_TYPE_WINCH_VALUE = 5;
    /**
     * SUBSYSTEM_TYPE_HANGAR = 6;
     */
    public static final int SUBSYSTEM_TYPE_HANGAR_VALUE = 6;
    /**
     * SUBSYSTEM_TYPE_GPR = 7;
     */
    public static final int SUBSYSTEM_TYPE_GPR_VALUE = 7;
    /**
     * SUBSYSTEM_TYPE_ADSB_RECEIVER = 8;
     */
    public static final int SUBSYSTEM_TYPE_ADSB_RECEIVER_VALUE = 8;
    /**
     * SUBSYSTEM_TYPE_ADSB_VEHICLE = 9;
     */
    public static final int SUBSYSTEM_TYPE_ADSB_VEHICLE_VALUE = 9;
    /**
     * SUBSYSTEM_TYPE_WEATHER_STATION = 10;
     */
    public static final int SUBSYSTEM_TYPE_WEATHER_STATION_VALUE = 10;
    /**
     * SUBSYSTEM_TYPE_VSM = 11;
     */
    public static final int SUBSYSTEM_TYPE_VSM_VALUE = 11;
    /**
     * SUBSYSTEM_TYPE_LIDAR = 12;
     */
    public static final int SUBSYSTEM_TYPE_LIDAR_VALUE = 12;
    /**
     * SUBSYSTEM_TYPE_RANGEFINDER = 13;
     */
    public static final int SUBSYSTEM_TYPE_RANGEFINDER_VALUE = 13;
    /**
     * SUBSYSTEM_TYPE_REMOTE_ID = 14;
     */
    public static final int SUBSYSTEM_TYPE_REMOTE_ID_VALUE = 14;
    /**
     * SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR = 15;
     */
    public static final int SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR_VALUE = 15;
    /**
     * SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR = 16;
     */
    public static final int SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR_VALUE = 16;
    /**
     * SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE = 17;
     */
    public static final int SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE_VALUE = 17;
    /**
     * SUBSYSTEM_TYPE_ALTIMETER = 18;
     */
    public static final int SUBSYSTEM_TYPE_ALTIMETER_VALUE = 18;


    /**
     * The returned number runs from 0 for SUBSYSTEM_TYPE_USER to 18 for SUBSYSTEM_TYPE_ALTIMETER.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Subsystem_type valueOf(int value) {
      // Alias of forNumber; unknown numbers give null.
      return forNumber(value);
    }

    /**
     * Nineteen explicit cases. Tracing forNumber(11): case 11 returns SUBSYSTEM_TYPE_VSM;
     * forNumber(19) finds no case and returns null.
     */
    public static Subsystem_type forNumber(int value) {
      switch (value) {
        case 0: return SUBSYSTEM_TYPE_USER;
        case 1: return SUBSYSTEM_TYPE_FLIGHT_CONTROLLER;
        case 2: return SUBSYSTEM_TYPE_GIMBAL;
        case 3: return SUBSYSTEM_TYPE_CAMERA;
        case 4: return SUBSYSTEM_TYPE_ADSB_TRANSPONDER;
        case 5: return SUBSYSTEM_TYPE_WINCH;
        case 6: return SUBSYSTEM_TYPE_HANGAR;
        case 7: return SUBSYSTEM_TYPE_GPR;
        case 8: return SUBSYSTEM_TYPE_ADSB_RECEIVER;
        case 9: return SUBSYSTEM_TYPE_ADSB_VEHICLE;
        case 10: return SUBSYSTEM_TYPE_WEATHER_STATION;
        case 11: return SUBSYSTEM_TYPE_VSM;
        case 12: return SUBSYSTEM_TYPE_LIDAR;
        case 13: return SUBSYSTEM_TYPE_RANGEFINDER;
        case 14: return SUBSYSTEM_TYPE_REMOTE_ID;
        case 15: return SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR;
        case 16: return SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR;
        case 17: return SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE;
        case 18: return SUBSYSTEM_TYPE_ALTIMETER;
        // Reached for negative numbers and for anything above 18.
        default: return null;
      }
    }

    /**
     * Shared EnumLiteMap for subsystem numbers.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Subsystem_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Subsystem_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Subsystem_type>() {
            // Pure delegation, so adding a case to forNumber extends this lookup too.
            public Subsystem_type findValueByNumber(int number) {
              return Subsystem_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // With ordinals equal to numbers here, SUBSYSTEM_TYPE_LIDAR (12) reads value descriptor 12.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 5 selects the sixth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(5);
    }

    /**
     * Nineteen-element cache for positional lookups.
     */
    private static final Subsystem_type[] VALUES = values();

    public static Subsystem_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity test against this enum's own descriptor.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Valid positions are 0 through 18.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number of the subsystem constant.
     */
    private final int value;

    private Subsystem_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Subsystem_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Device_type}
   */
  public enum Device_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * DEVICE_TYPE_VEHICLE = 0;
     */
    DEVICE_TYPE_VEHICLE(0),
    /**
     * DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR = 1;
     */
    DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR(1),
    /**
     * DEVICE_TYPE_ADSB_RECEIVER = 2;
     */
    DEVICE_TYPE_ADSB_RECEIVER(2),
    /**
     * DEVICE_TYPE_ADSB_VEHICLE = 3;
     */
    DEVICE_TYPE_ADSB_VEHICLE(3),
    /**
     * DEVICE_TYPE_RTK_BASE_STATION = 4;
     */
    DEVICE_TYPE_RTK_BASE_STATION(4),
    /**
     * Closes five device constants, numbered 0 through 4.
     */
    ;

    /**
     * DEVICE_TYPE_VEHICLE = 0;
     */
    public static final int DEVICE_TYPE_VEHICLE_VALUE = 0;
    /**
     * DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR = 1;
     */
    public static final int DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR_VALUE = 1;
    /**
     * DEVICE_TYPE_ADSB_RECEIVER = 2;
     */
    public static final int DEVICE_TYPE_ADSB_RECEIVER_VALUE = 2;
    /**
     * DEVICE_TYPE_ADSB_VEHICLE = 3;
     */
    public static final int DEVICE_TYPE_ADSB_VEHICLE_VALUE = 3;
    /**
     * DEVICE_TYPE_RTK_BASE_STATION = 4;
     */
    public static final int DEVICE_TYPE_RTK_BASE_STATION_VALUE = 4;


    /**
     * Number 0, DEVICE_TYPE_VEHICLE, is what an unset field of this type reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Device_type valueOf(int value) {
      // Delegates, returning null for numbers outside 0..4.
      return forNumber(value);
    }

    /**
     * forNumber(4) returns DEVICE_TYPE_RTK_BASE_STATION; forNumber(5) returns null.
     */
    public static Device_type forNumber(int value) {
      switch (value) {
        case 0: return DEVICE_TYPE_VEHICLE;
        case 1: return DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR;
        case 2: return DEVICE_TYPE_ADSB_RECEIVER;
        case 3: return DEVICE_TYPE_ADSB_VEHICLE;
        case 4: return DEVICE_TYPE_RTK_BASE_STATION;
        // Default branch for every number not listed above.
        default: return null;
      }
    }

    /**
     * Returns the shared lookup instance for device types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Device_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Device_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Device_type>() {
            // Same result as forNumber for every number.
            public Device_type findValueByNumber(int number) {
              return Device_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // DEVICE_TYPE_ADSB_VEHICLE, ordinal 3, reads the fourth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 6: seventh enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(6);
    }

    /**
     * Five-element positional cache.
     */
    private static final Device_type[] VALUES = values();

    public static Device_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors from any other enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Selects by descriptor position, 0 through 4.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number set once per constant.
     */
    private final int value;

    private Device_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Device_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Gps_fix_type}
   */
  public enum Gps_fix_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * GPS_FIX_TYPE_NONE = 0;
     */
    GPS_FIX_TYPE_NONE(0),
    /**
     * GPS_FIX_TYPE_2D = 1;
     */
    GPS_FIX_TYPE_2D(1),
    /**
     * GPS_FIX_TYPE_3D = 2;
     */
    GPS_FIX_TYPE_3D(2),
    /**
     * GPS_FIX_TYPE_DIFF = 3;
     */
    GPS_FIX_TYPE_DIFF(3),
    /**
     * GPS_FIX_TYPE_RTK_FIXED = 4;
     */
    GPS_FIX_TYPE_RTK_FIXED(4),
    /**
     * GPS_FIX_TYPE_RTK_FLOAT = 5;
     */
    GPS_FIX_TYPE_RTK_FLOAT(5),
    /**
     * Closes six fix-type constants, numbered 0 through 5.
     */
    ;

    /**
     * GPS_FIX_TYPE_NONE = 0;
     */
    public static final int GPS_FIX_TYPE_NONE_VALUE = 0;
    /**
     * GPS_FIX_TYPE_2D = 1;
     */
    public static final int GPS_FIX_TYPE_2D_VALUE = 1;
    /**
     * GPS_FIX_TYPE_3D = 2;
     */
    public static final int GPS_FIX_TYPE_3D_VALUE = 2;
    /**
     * GPS_FIX_TYPE_DIFF = 3;
     */
    public static final int GPS_FIX_TYPE_DIFF_VALUE = 3;
    /**
     * GPS_FIX_TYPE_RTK_FIXED = 4;
     */
    public static final int GPS_FIX_TYPE_RTK_FIXED_VALUE = 4;
    /**
     * GPS_FIX_TYPE_RTK_FLOAT = 5;
     */
    public static final int GPS_FIX_TYPE_RTK_FLOAT_VALUE = 5;


    /**
     * GPS_FIX_TYPE_NONE is 0, so an absent fix type reads the same as an explicit "none".
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Gps_fix_type valueOf(int value) {
      // Alias of forNumber with identical null handling.
      return forNumber(value);
    }

    /**
     * Six cases; forNumber(5) returns GPS_FIX_TYPE_RTK_FLOAT, forNumber(6) returns null.
     */
    public static Gps_fix_type forNumber(int value) {
      switch (value) {
        case 0: return GPS_FIX_TYPE_NONE;
        case 1: return GPS_FIX_TYPE_2D;
        case 2: return GPS_FIX_TYPE_3D;
        case 3: return GPS_FIX_TYPE_DIFF;
        case 4: return GPS_FIX_TYPE_RTK_FIXED;
        case 5: return GPS_FIX_TYPE_RTK_FLOAT;
        // Numbers outside 0..5 end here.
        default: return null;
      }
    }

    /**
     * Shared lookup for fix-type numbers.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Gps_fix_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Gps_fix_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Gps_fix_type>() {
            // Forwards to forNumber.
            public Gps_fix_type findValueByNumber(int number) {
              return Gps_fix_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // GPS_FIX_TYPE_3D has ordinal 2 and reads the third value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 7: eighth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(7);
    }

    /**
     * Six-element cache in declaration order.
     */
    private static final Gps_fix_type[] VALUES = values();

    public static Gps_fix_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only this enum's value descriptors pass.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Descriptor index 0 through 5 picks the constant at that position.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Gps_fix_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Gps_fix_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Control_mode}
   */
  public enum Control_mode
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * CONTROL_MODE_MANUAL = 0;
     */
    CONTROL_MODE_MANUAL(0),
    /**
     * CONTROL_MODE_AUTO = 1;
     */
    CONTROL_MODE_AUTO(1),
    /**
     * CONTROL_MODE_CLICK_GO = 2;
     */
    CONTROL_MODE_CLICK_GO(2),
    /**
     * CONTROL_MODE_JOYSTICK = 3;
     */
    CONTROL_MODE_JOYSTICK(3),
    /**
     * CONTROL_MODE_ACTIVE_TRACK = 4;
     */
    CONTROL_MODE_ACTIVE_TRACK(4),
    /**
     * CONTROL_MODE_FIGURE = 5;
     */
    CONTROL_MODE_FIGURE(5),
    /**
     * Closes six control-mode constants, numbered 0 through 5.
     */
    ;

    /**
     * CONTROL_MODE_MANUAL = 0;
     */
    public static final int CONTROL_MODE_MANUAL_VALUE = 0;
    /**
     * CONTROL_MODE_AUTO = 1;
     */
    public static final int CONTROL_MODE_AUTO_VALUE = 1;
    /**
     * CONTROL_MODE_CLICK_GO = 2;
     */
    public static final int CONTROL_MODE_CLICK_GO_VALUE = 2;
    /**
     * CONTROL_MODE_JOYSTICK = 3;
     */
    public static final int CONTROL_MODE_JOYSTICK_VALUE = 3;
    /**
     * CONTROL_MODE_ACTIVE_TRACK = 4;
     */
    public static final int CONTROL_MODE_ACTIVE_TRACK_VALUE = 4;
    /**
     * CONTROL_MODE_FIGURE = 5;
     */
    public static final int CONTROL_MODE_FIGURE_VALUE = 5;


    /**
     * CONTROL_MODE_MANUAL reports 0; CONTROL_MODE_FIGURE reports 5.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Control_mode valueOf(int value) {
      // Unknown numbers give null, as in forNumber.
      return forNumber(value);
    }

    /**
     * Six cases; forNumber(3) returns CONTROL_MODE_JOYSTICK and forNumber(6) returns null.
     */
    public static Control_mode forNumber(int value) {
      switch (value) {
        case 0: return CONTROL_MODE_MANUAL;
        case 1: return CONTROL_MODE_AUTO;
        case 2: return CONTROL_MODE_CLICK_GO;
        case 3: return CONTROL_MODE_JOYSTICK;
        case 4: return CONTROL_MODE_ACTIVE_TRACK;
        case 5: return CONTROL_MODE_FIGURE;
        // Reached for any number outside 0..5.
        default: return null;
      }
    }

    /**
     * Shared EnumLiteMap for control modes.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Control_mode>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Control_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Control_mode>() {
            // Delegates to forNumber.
            public Control_mode findValueByNumber(int number) {
              return Control_mode.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // CONTROL_MODE_ACTIVE_TRACK, ordinal 4, reads value descriptor 4.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 8: ninth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(8);
    }

    /**
     * Six-element cache of constants.
     */
    private static final Control_mode[] VALUES = values();

    public static Control_mode valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Compares the descriptor's enum type by identity with this enum's descriptor.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 5 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Control_mode(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Control_mode)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Flight_mode}
   */
  public enum Flight_mode
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * FLIGHT_MODE_WAYPOINTS = 0;
     */
    FLIGHT_MODE_WAYPOINTS(0),
    /**
     * FLIGHT_MODE_RTH = 1;
     */
    FLIGHT_MODE_RTH(1),
    /**
     * FLIGHT_MODE_LAND = 2;
     */
    FLIGHT_MODE_LAND(2),
    /**
     * FLIGHT_MODE_TAKEOFF = 3;
     */
    FLIGHT_MODE_TAKEOFF(3),
    /**
     * FLIGHT_MODE_HOLD = 4;
     */
    FLIGHT_MODE_HOLD(4),
    /**
     * FLIGHT_MODE_FIGURE = 5;
     */
    FLIGHT_MODE_FIGURE(5),
    /**
     * Closes six flight-mode constants, numbered 0 through 5.
     */
    ;

    /**
     * FLIGHT_MODE_WAYPOINTS = 0;
     */
    public static final int FLIGHT_MODE_WAYPOINTS_VALUE = 0;
    /**
     * FLIGHT_MODE_RTH = 1;
     */
    public static final int FLIGHT_MODE_RTH_VALUE = 1;
    /**
     * FLIGHT_MODE_LAND = 2;
     */
    public static final int FLIGHT_MODE_LAND_VALUE = 2;
    /**
     * FLIGHT_MODE_TAKEOFF = 3;
     */
    public static final int FLIGHT_MODE_TAKEOFF_VALUE = 3;
    /**
     * FLIGHT_MODE_HOLD = 4;
     */
    public static final int FLIGHT_MODE_HOLD_VALUE = 4;
    /**
     * FLIGHT_MODE_FIGURE = 5;
     */
    public static final int FLIGHT_MODE_FIGURE_VALUE = 5;


    /**
     * FLIGHT_MODE_WAYPOINTS is 0, the value an unset field of this type reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Flight_mode valueOf(int value) {
      // Alias for forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns FLIGHT_MODE_RTH; forNumber(6) matches no case.
     */
    public static Flight_mode forNumber(int value) {
      switch (value) {
        case 0: return FLIGHT_MODE_WAYPOINTS;
        case 1: return FLIGHT_MODE_RTH;
        case 2: return FLIGHT_MODE_LAND;
        case 3: return FLIGHT_MODE_TAKEOFF;
        case 4: return FLIGHT_MODE_HOLD;
        case 5: return FLIGHT_MODE_FIGURE;
        // Null for numbers outside 0..5.
        default: return null;
      }
    }

    /**
     * Shared lookup for flight modes.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Flight_mode>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Flight_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Flight_mode>() {
            // Same answers as forNumber.
            public Flight_mode findValueByNumber(int number) {
              return Flight_mode.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // FLIGHT_MODE_HOLD, ordinal 4, reads the fifth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 9: tenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(9);
    }

    /**
     * Six-element positional cache.
     */
    private static final Flight_mode[] VALUES = values();

    public static Flight_mode valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors of other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Picks the constant at the descriptor's position, 0 through 5.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number for the flight mode.
     */
    private final int value;

    private Flight_mode(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Flight_mode)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Autopilot_status}
   */
  public enum Autopilot_status
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * AUTOPILOT_STATUS_STANDBY = 0;
     */
    AUTOPILOT_STATUS_STANDBY(0),
    /**
     * AUTOPILOT_STATUS_ACTIVE = 1;
     */
    AUTOPILOT_STATUS_ACTIVE(1),
    /**
     * AUTOPILOT_STATUS_CRITICAL = 2;
     */
    AUTOPILOT_STATUS_CRITICAL(2),
    /**
     * AUTOPILOT_STATUS_EMERGENCY = 3;
     */
    AUTOPILOT_STATUS_EMERGENCY(3),
    /**
     * Closes four autopilot-status constants, numbered 0 through 3.
     */
    ;

    /**
     * AUTOPILOT_STATUS_STANDBY = 0;
     */
    public static final int AUTOPILOT_STATUS_STANDBY_VALUE = 0;
    /**
     * AUTOPILOT_STATUS_ACTIVE = 1;
     */
    public static final int AUTOPILOT_STATUS_ACTIVE_VALUE = 1;
    /**
     * AUTOPILOT_STATUS_CRITICAL = 2;
     */
    public static final int AUTOPILOT_STATUS_CRITICAL_VALUE = 2;
    /**
     * AUTOPILOT_STATUS_EMERGENCY = 3;
     */
    public static final int AUTOPILOT_STATUS_EMERGENCY_VALUE = 3;


    /**
     * AUTOPILOT_STATUS_STANDBY is 0, so an unset status reads as standby.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Autopilot_status valueOf(int value) {
      // Delegates; null on unknown numbers.
      return forNumber(value);
    }

    /**
     * Four cases; forNumber(3) returns AUTOPILOT_STATUS_EMERGENCY and forNumber(4) returns null.
     */
    public static Autopilot_status forNumber(int value) {
      switch (value) {
        case 0: return AUTOPILOT_STATUS_STANDBY;
        case 1: return AUTOPILOT_STATUS_ACTIVE;
        case 2: return AUTOPILOT_STATUS_CRITICAL;
        case 3: return AUTOPILOT_STATUS_EMERGENCY;
        // Any number outside 0..3 arrives here.
        default: return null;
      }
    }

    /**
     * Shared lookup for autopilot statuses.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Autopilot_status>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Autopilot_status> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Autopilot_status>() {
            // Pure delegation to forNumber.
            public Autopilot_status findValueByNumber(int number) {
              return Autopilot_status.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // AUTOPILOT_STATUS_CRITICAL, ordinal 2, reads the third value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 10: eleventh enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(10);
    }

    /**
     * Four-element cache.
     */
    private static final Autopilot_status[] VALUES = values();

    public static Autopilot_status valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only descriptors of this enum type are accepted.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Valid positions are 0 through 3.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Autopilot_status(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Autopilot_status)
  }

  /**
   * <pre>
   * Docks's part states.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Dock_part_status}
   */
  public enum Dock_part_status
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * DOCK_PART_OPENED = 0;
     */
    DOCK_PART_OPENED(0),
    /**
     * DOCK_PART_CLOSED = 1;
     */
    DOCK_PART_CLOSED(1),
    /**
     * DOCK_PART_OPENING = 2;
     */
    DOCK_PART_OPENING(2),
    /**
     * DOCK_PART_CLOSING = 3;
     */
    DOCK_PART_CLOSING(3),
    /**
     * Closes four dock-part states: two settled states (0, 1) followed by two in-motion states (2,
     * 3).
     */
    ;

    /**
     * DOCK_PART_OPENED = 0;
     */
    public static final int DOCK_PART_OPENED_VALUE = 0;
    /**
     * DOCK_PART_CLOSED = 1;
     */
    public static final int DOCK_PART_CLOSED_VALUE = 1;
    /**
     * DOCK_PART_OPENING = 2;
     */
    public static final int DOCK_PART_OPENING_VALUE = 2;
    /**
     * DOCK_PART_CLOSING = 3;
     */
    public static final int DOCK_PART_CLOSING_VALUE = 3;


    /**
     * Note that DOCK_PART_OPENED is 0, so an unset field reads as opened, not closed.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Dock_part_status valueOf(int value) {
      // Alias of forNumber; null on unknown input.
      return forNumber(value);
    }

    /**
     * forNumber(2) returns DOCK_PART_OPENING; forNumber(4) returns null.
     */
    public static Dock_part_status forNumber(int value) {
      switch (value) {
        case 0: return DOCK_PART_OPENED;
        case 1: return DOCK_PART_CLOSED;
        case 2: return DOCK_PART_OPENING;
        case 3: return DOCK_PART_CLOSING;
        // Every number outside 0..3 reaches this default.
        default: return null;
      }
    }

    /**
     * Shared lookup for dock-part states.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Dock_part_status>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Dock_part_status> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Dock_part_status>() {
            // Forwards to forNumber.
            public Dock_part_status findValueByNumber(int number) {
              return Dock_part_status.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // DOCK_PART_CLOSING, ordinal 3, reads the fourth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 11: twelfth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(11);
    }

    /**
     * Four-element positional cache.
     */
    private static final Dock_part_status[] VALUES = values();

    public static Dock_part_status valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check on the descriptor's enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Descriptor positions 0 through 3 map to the constants in declaration order.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Dock_part_status(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Dock_part_status)
  }

  /**
   * <pre>
   * ADS-B emitter types.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Adsb_emitter_type}
   */
  public enum Adsb_emitter_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_A = 0;
     */
    ADSB_EMITTER_TYPE_NO_INFO_A(0),
    /**
     * ADSB_EMITTER_TYPE_LIGHT = 1;
     */
    ADSB_EMITTER_TYPE_LIGHT(1),
    /**
     * ADSB_EMITTER_TYPE_SMALL = 2;
     */
    ADSB_EMITTER_TYPE_SMALL(2),
    /**
     * ADSB_EMITTER_TYPE_LARGE = 3;
     */
    ADSB_EMITTER_TYPE_LARGE(3),
    /**
     * ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE = 4;
     */
    ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE(4),
    /**
     * ADSB_EMITTER_TYPE_HEAVY = 5;
     */
    ADSB_EMITTER_TYPE_HEAVY(5),
    /**
     * ADSB_EMITTER_TYPE_HIGH_PERFORMANCE = 6;
     */
    ADSB_EMITTER_TYPE_HIGH_PERFORMANCE(6),
    /**
     * ADSB_EMITTER_TYPE_ROTORCRAFT = 7;
     */
    ADSB_EMITTER_TYPE_ROTORCRAFT(7),
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_B = 8;
     */
    ADSB_EMITTER_TYPE_NO_INFO_B(8),
    /**
     * ADSB_EMITTER_TYPE_GLIDER_SAILPLANE = 9;
     */
    ADSB_EMITTER_TYPE_GLIDER_SAILPLANE(9),
    /**
     * ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR = 10;
     */
    ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR(10),
    /**
     * ADSB_EMITTER_TYPE_SKYDIVER = 11;
     */
    ADSB_EMITTER_TYPE_SKYDIVER(11),
    /**
     * ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER = 12;
     */
    ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER(12),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_13 = 13;
     */
    ADSB_EMITTER_TYPE_RESERVED_13(13),
    /**
     * ADSB_EMITTER_TYPE_UAV = 14;
     */
    ADSB_EMITTER_TYPE_UAV(14),
    /**
     * ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC = 15;
     */
    ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC(15),
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_C = 16;
     */
    ADSB_EMITTER_TYPE_NO_INFO_C(16),
    /**
     * ADSB_EMITTER_TYPE_SURFACE_EMERGENCY = 17;
     */
    ADSB_EMITTER_TYPE_SURFACE_EMERGENCY(17),
    /**
     * ADSB_EMITTER_TYPE_SURFACE_SERVICE = 18;
     */
    ADSB_EMITTER_TYPE_SURFACE_SERVICE(18),
    /**
     * ADSB_EMITTER_TYPE_POINT_OBSTACLE = 19;
     */
    ADSB_EMITTER_TYPE_POINT_OBSTACLE(19),
    /**
     * ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE = 20;
     */
    ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE(20),
    /**
     * ADSB_EMITTER_TYPE_LINE_OBSTACLE = 21;
     */
    ADSB_EMITTER_TYPE_LINE_OBSTACLE(21),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_22 = 22;
     */
    ADSB_EMITTER_TYPE_RESERVED_22(22),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_23 = 23;
     */
    ADSB_EMITTER_TYPE_RESERVED_23(23),
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_D = 24;
     */
    ADSB_EMITTER_TYPE_NO_INFO_D(24),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_25 = 25;
     */
    ADSB_EMITTER_TYPE_RESERVED_25(25),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_26 = 26;
     */
    ADSB_EMITTER_TYPE_RESERVED_26(26),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_27 = 27;
     */
    ADSB_EMITTER_TYPE_RESERVED_27(27),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_28 = 28;
     */
    ADSB_EMITTER_TYPE_RESERVED_28(28),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_29 = 29;
     */
    ADSB_EMITTER_TYPE_RESERVED_29(29),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_30 = 30;
     */
    ADSB_EMITTER_TYPE_RESERVED_30(30),
    /**
     * ADSB_EMITTER_TYPE_RESERVED_31 = 31;
     */
    ADSB_EMITTER_TYPE_RESERVED_31(31),
    /**
     * Closes thirty-two emitter constants numbered 0 through 31 with no gaps; the constants named
     * RESERVED still resolve, so they are valid values rather than unknown ones.
     */
    ;

    /**
     * ADSB_EMITTER_TYPE_NO_INFO_A = 0;
     */
    public static final int ADSB_EMITTER_TYPE_NO_INFO_A_VALUE = 0;
    /**
     * ADSB_EMITTER_TYPE_LIGHT = 1;
     */
    public static final int ADSB_EMITTER_TYPE_LIGHT_VALUE = 1;
    /**
     * ADSB_EMITTER_TYPE_SMALL = 2;
     */
    public static final int ADSB_EMITTER_TYPE_SMALL_VALUE = 2;
    /**
     * ADSB_EMITTER_TYPE_LARGE = 3;
     */
    public static final int ADSB_EMITTER_TYPE_LARGE_VALUE = 3;
    /**
     * ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE = 4;
     */
    public static final int ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE_VALUE = 4;
    /**
     * ADSB_EMITTER_TYPE_HEAVY = 5;
     */
    public static final int ADSB_EMITTER_TYPE_HEAVY_VALUE = 5;
    /**
     * ADSB_EMITTER_TYPE_HIGH_PERFORMANCE = 6;
     */
    public static final int ADSB_EMITTER_TYPE_HIGH_PERFORMANCE_VALUE = 6;
    /**
     * ADSB_EMITTER_TYPE_ROTORCRAFT = 7;
     */
    public static final int ADSB_EMITTER_TYPE_ROTORCRAFT_VALUE = 7;
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_B = 8;
     */
    public static final int ADSB_EMITTER_TYPE_NO_INFO_B_VALUE = 8;
    /**
     * ADSB_EMITTER_TYPE_GLIDER_SAILPLANE = 9;
     */
    public static final int ADSB_EMITTER_TYPE_GLIDER_SAILPLANE_VALUE = 9;
    /**
     * ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR = 10;
     */
    public static final int ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR_VALUE = 10;
    /**
     * ADSB_EMITTER_TYPE_SKYDIVER = 11;
     */
    public static final int ADSB_EMITTER_TYPE_SKYDIVER_VALUE = 11;
    /**
     * ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER = 12;
     */
    public static final int ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER_VALUE = 12;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_13 = 13;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_13_VALUE = 13;
    /**
     * ADSB_EMITTER_TYPE_UAV = 14;
     */
    public static final int ADSB_EMITTER_TYPE_UAV_VALUE = 14;
    /**
     * ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC = 15;
     */
    public static final int ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC_VALUE = 15;
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_C = 16;
     */
    public static final int ADSB_EMITTER_TYPE_NO_INFO_C_VALUE = 16;
    /**
     * ADSB_EMITTER_TYPE_SURFACE_EMERGENCY = 17;
     */
    public static final int ADSB_EMITTER_TYPE_SURFACE_EMERGENCY_VALUE = 17;
    /**
     * ADSB_EMITTER_TYPE_SURFACE_SERVICE = 18;
     */
    public static final int ADSB_EMITTER_TYPE_SURFACE_SERVICE_VALUE = 18;
    /**
     * ADSB_EMITTER_TYPE_POINT_OBSTACLE = 19;
     */
    public static final int ADSB_EMITTER_TYPE_POINT_OBSTACLE_VALUE = 19;
    /**
     * ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE = 20;
     */
    public static final int ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE_VALUE = 20;
    /**
     * ADSB_EMITTER_TYPE_LINE_OBSTACLE = 21;
     */
    public static final int ADSB_EMITTER_TYPE_LINE_OBSTACLE_VALUE = 21;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_22 = 22;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_22_VALUE = 22;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_23 = 23;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_23_VALUE = 23;
    /**
     * ADSB_EMITTER_TYPE_NO_INFO_D = 24;
     */
    public static final int ADSB_EMITTER_TYPE_NO_INFO_D_VALUE = 24;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_25 = 25;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_25_VALUE = 25;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_26 = 26;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_26_VALUE = 26;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_27 = 27;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_27_VALUE = 27;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_28 = 28;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_28_VALUE = 28;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_29 = 29;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_29_VALUE = 29;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_30 = 30;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_30_VALUE = 30;
    /**
     * ADSB_EMITTER_TYPE_RESERVED_31 = 31;
     */
    public static final int ADSB_EMITTER_TYPE_RESERVED_31_VALUE = 31;


    /**
     * Returns a number in 0..31 for every constant of this enum.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Adsb_emitter_type valueOf(int value) {
      // Delegates to forNumber; unlike the implicit valueOf(String), it does not throw for unknown
      // input.
      return forNumber(value);
    }

    /**
     * Thirty-two cases cover 0 through 31, so any value that fits in five bits maps to a constant.
     * For example, forNumber(13) returns ADSB_EMITTER_TYPE_RESERVED_13 and forNumber(32) returns
     * null.
     */
    public static Adsb_emitter_type forNumber(int value) {
      switch (value) {
        case 0: return ADSB_EMITTER_TYPE_NO_INFO_A;
        case 1: return ADSB_EMITTER_TYPE_LIGHT;
        case 2: return ADSB_EMITTER_TYPE_SMALL;
        case 3: return ADSB_EMITTER_TYPE_LARGE;
        case 4: return ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE;
        case 5: return ADSB_EMITTER_TYPE_HEAVY;
        case 6: return ADSB_EMITTER_TYPE_HIGH_PERFORMANCE;
        case 7: return ADSB_EMITTER_TYPE_ROTORCRAFT;
        case 8: return ADSB_EMITTER_TYPE_NO_INFO_B;
        case 9: return ADSB_EMITTER_TYPE_GLIDER_SAILPLANE;
        case 10: return ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR;
        case 11: return ADSB_EMITTER_TYPE_SKYDIVER;
        case 12: return ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER;
        case 13: return ADSB_EMITTER_TYPE_RESERVED_13;
        case 14: return ADSB_EMITTER_TYPE_UAV;
        case 15: return ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC;
        case 16: return ADSB_EMITTER_TYPE_NO_INFO_C;
        case 17: return ADSB_EMITTER_TYPE_SURFACE_EMERGENCY;
        case 18: return ADSB_EMITTER_TYPE_SURFACE_SERVICE;
        case 19: return ADSB_EMITTER_TYPE_POINT_OBSTACLE;
        case 20: return ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE;
        case 21: return ADSB_EMITTER_TYPE_LINE_OBSTACLE;
        case 22: return ADSB_EMITTER_TYPE_RESERVED_22;
        case 23: return ADSB_EMITTER_TYPE_RESERVED_23;
        case 24: return ADSB_EMITTER_TYPE_NO_INFO_D;
        case 25: return ADSB_EMITTER_TYPE_RESERVED_25;
        case 26: return ADSB_EMITTER_TYPE_RESERVED_26;
        case 27: return ADSB_EMITTER_TYPE_RESERVED_27;
        case 28: return ADSB_EMITTER_TYPE_RESERVED_28;
        case 29: return ADSB_EMITTER_TYPE_RESERVED_29;
        case 30: return ADSB_EMITTER_TYPE_RESERVED_30;
        case 31: return ADSB_EMITTER_TYPE_RESERVED_31;
        // Reached only for negative numbers or numbers of 32 and above.
        default: return null;
      }
    }

    /**
     * Shared lookup for emitter types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Adsb_emitter_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Adsb_emitter_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_emitter_type>() {
            // Same results as forNumber, reserved numbers included.
            public Adsb_emitter_type findValueByNumber(int number) {
              return Adsb_emitter_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ADSB_EMITTER_TYPE_UAV, ordinal 14, reads value descriptor 14; order must match across all
      // thirty-two entries.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 12: thirteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(12);
    }

    /**
     * Thirty-two-element cache of constants.
     */
    private static final Adsb_emitter_type[] VALUES = values();

    public static Adsb_emitter_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors belonging to another enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 31 are valid here.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Adsb_emitter_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Adsb_emitter_type)
  }

  /**
   * <pre>
   * ADS-B altitude source.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Adsb_altitude_source}
   */
  public enum Adsb_altitude_source
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * ADSB_ALTITUDE_SOURCE_BARO = 0;
     */
    ADSB_ALTITUDE_SOURCE_BARO(0),
    /**
     * ADSB_ALTITUDE_SOURCE_GNSS = 1;
     */
    ADSB_ALTITUDE_SOURCE_GNSS(1),
    /**
     * Closes the two altitude-source constants, 0 and 1.
     */
    ;

    /**
     * ADSB_ALTITUDE_SOURCE_BARO = 0;
     */
    public static final int ADSB_ALTITUDE_SOURCE_BARO_VALUE = 0;
    /**
     * ADSB_ALTITUDE_SOURCE_GNSS = 1;
     */
    public static final int ADSB_ALTITUDE_SOURCE_GNSS_VALUE = 1;


    /**
     * ADSB_ALTITUDE_SOURCE_BARO is 0, so an unset source reads as barometric.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Adsb_altitude_source valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * Two cases; forNumber(1) returns ADSB_ALTITUDE_SOURCE_GNSS, forNumber(2) returns null.
     */
    public static Adsb_altitude_source forNumber(int value) {
      switch (value) {
        case 0: return ADSB_ALTITUDE_SOURCE_BARO;
        case 1: return ADSB_ALTITUDE_SOURCE_GNSS;
        // Null for everything except 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup for altitude sources.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Adsb_altitude_source>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Adsb_altitude_source> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_altitude_source>() {
            // Delegates to forNumber.
            public Adsb_altitude_source findValueByNumber(int number) {
              return Adsb_altitude_source.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() is 0 or 1, selecting the first or second value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 13: fourteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(13);
    }

    /**
     * Two-element cache.
     */
    private static final Adsb_altitude_source[] VALUES = values();

    public static Adsb_altitude_source valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only descriptors of this enum type pass.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Descriptor position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Adsb_altitude_source(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Adsb_altitude_source)
  }

  /**
   * <pre>
   * ADSB device operation modes.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Adsb_mode}
   */
  public enum Adsb_mode
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * ADSB_MODE_OFF = 0;
     */
    ADSB_MODE_OFF(0),
    /**
     * ADSB_MODE_STBY = 1;
     */
    ADSB_MODE_STBY(1),
    /**
     * ADSB_MODE_ON = 2;
     */
    ADSB_MODE_ON(2),
    /**
     * ADSB_MODE_ALT = 3;
     */
    ADSB_MODE_ALT(3),
    /**
     * Closes four mode constants, numbered 0 through 3.
     */
    ;

    /**
     * ADSB_MODE_OFF = 0;
     */
    public static final int ADSB_MODE_OFF_VALUE = 0;
    /**
     * ADSB_MODE_STBY = 1;
     */
    public static final int ADSB_MODE_STBY_VALUE = 1;
    /**
     * ADSB_MODE_ON = 2;
     */
    public static final int ADSB_MODE_ON_VALUE = 2;
    /**
     * ADSB_MODE_ALT = 3;
     */
    public static final int ADSB_MODE_ALT_VALUE = 3;


    /**
     * ADSB_MODE_OFF is 0, so an unset mode field reads as off.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Adsb_mode valueOf(int value) {
      // Alias of forNumber; null for unknown numbers.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns ADSB_MODE_STBY; forNumber(4) returns null.
     */
    public static Adsb_mode forNumber(int value) {
      switch (value) {
        case 0: return ADSB_MODE_OFF;
        case 1: return ADSB_MODE_STBY;
        case 2: return ADSB_MODE_ON;
        case 3: return ADSB_MODE_ALT;
        // Numbers outside 0..3 end here.
        default: return null;
      }
    }

    /**
     * Shared lookup for modes.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Adsb_mode>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Adsb_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_mode>() {
            // Same answers as forNumber.
            public Adsb_mode findValueByNumber(int number) {
              return Adsb_mode.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ADSB_MODE_ALT, ordinal 3, reads the fourth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 14: fifteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(14);
    }

    /**
     * Four-element cache.
     */
    private static final Adsb_mode[] VALUES = values();

    public static Adsb_mode valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors whose enum type is not this one.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 3 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Adsb_mode(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Adsb_mode)
  }

  /**
   * <pre>
   * Failsafe actions.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Failsafe_action}
   */
  public enum Failsafe_action
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * FAILSAFE_ACTION_RTH = 0;
     */
    FAILSAFE_ACTION_RTH(0),
    /**
     * FAILSAFE_ACTION_LAND = 1;
     */
    FAILSAFE_ACTION_LAND(1),
    /**
     * FAILSAFE_ACTION_WAIT = 2;
     */
    FAILSAFE_ACTION_WAIT(2),
    /**
     * FAILSAFE_ACTION_CONTINUE = 3;
     */
    FAILSAFE_ACTION_CONTINUE(3),
    /**
     * Closes four failsafe actions, numbered 0 through 3.
     */
    ;

    /**
     * FAILSAFE_ACTION_RTH = 0;
     */
    public static final int FAILSAFE_ACTION_RTH_VALUE = 0;
    /**
     * FAILSAFE_ACTION_LAND = 1;
     */
    public static final int FAILSAFE_ACTION_LAND_VALUE = 1;
    /**
     * FAILSAFE_ACTION_WAIT = 2;
     */
    public static final int FAILSAFE_ACTION_WAIT_VALUE = 2;
    /**
     * FAILSAFE_ACTION_CONTINUE = 3;
     */
    public static final int FAILSAFE_ACTION_CONTINUE_VALUE = 3;


    /**
     * FAILSAFE_ACTION_RTH is 0, so a field left unset decodes to that action.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Failsafe_action valueOf(int value) {
      // Delegates to forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(3) returns FAILSAFE_ACTION_CONTINUE; forNumber(4) returns null.
     */
    public static Failsafe_action forNumber(int value) {
      switch (value) {
        case 0: return FAILSAFE_ACTION_RTH;
        case 1: return FAILSAFE_ACTION_LAND;
        case 2: return FAILSAFE_ACTION_WAIT;
        case 3: return FAILSAFE_ACTION_CONTINUE;
        // Null for any number outside 0..3; no default action is substituted.
        default: return null;
      }
    }

    /**
     * Shared lookup for failsafe actions.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Failsafe_action>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Failsafe_action> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Failsafe_action>() {
            // Forwards to forNumber.
            public Failsafe_action findValueByNumber(int number) {
              return Failsafe_action.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // FAILSAFE_ACTION_WAIT, ordinal 2, reads the third value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 15: sixteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(15);
    }

    /**
     * Four-element positional cache.
     */
    private static final Failsafe_action[] VALUES = values();

    public static Failsafe_action valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check against this enum's descriptor.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Descriptor positions 0 through 3 select constants in declaration order.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Failsafe_action(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Failsafe_action)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Rth_action}
   */
  public enum Rth_action
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * RTH_ACTION_LAND = 0;
     */
    RTH_ACTION_LAND(0),
    /**
     * RTH_ACTION_WAIT = 1;
     */
    RTH_ACTION_WAIT(1),
    /**
     * Closes the two constants, 0 and 1.
     */
    ;

    /**
     * RTH_ACTION_LAND = 0;
     */
    public static final int RTH_ACTION_LAND_VALUE = 0;
    /**
     * RTH_ACTION_WAIT = 1;
     */
    public static final int RTH_ACTION_WAIT_VALUE = 1;


    /**
     * RTH_ACTION_LAND is 0, the value an unset field reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Rth_action valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns RTH_ACTION_WAIT; forNumber(2) returns null.
     */
    public static Rth_action forNumber(int value) {
      switch (value) {
        case 0: return RTH_ACTION_LAND;
        case 1: return RTH_ACTION_WAIT;
        // Null for any number but 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup instance.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Rth_action>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Rth_action> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Rth_action>() {
            // Delegates to forNumber.
            public Rth_action findValueByNumber(int number) {
              return Rth_action.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 or 1 picks the first or second value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 16: seventeenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(16);
    }

    /**
     * Two-element cache.
     */
    private static final Rth_action[] VALUES = values();

    public static Rth_action valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors from other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Rth_action(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Rth_action)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Camera_power_state}
   */
  public enum Camera_power_state
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * CAMERA_POWER_STATE_ON = 0;
     */
    CAMERA_POWER_STATE_ON(0),
    /**
     * CAMERA_POWER_STATE_OFF = 1;
     */
    CAMERA_POWER_STATE_OFF(1),
    /**
     * CAMERA_POWER_STATE_TOGGLE = 2;
     */
    CAMERA_POWER_STATE_TOGGLE(2),
    /**
     * Closes three power-state constants, numbered 0 through 2.
     */
    ;

    /**
     * CAMERA_POWER_STATE_ON = 0;
     */
    public static final int CAMERA_POWER_STATE_ON_VALUE = 0;
    /**
     * CAMERA_POWER_STATE_OFF = 1;
     */
    public static final int CAMERA_POWER_STATE_OFF_VALUE = 1;
    /**
     * CAMERA_POWER_STATE_TOGGLE = 2;
     */
    public static final int CAMERA_POWER_STATE_TOGGLE_VALUE = 2;


    /**
     * CAMERA_POWER_STATE_ON is 0, so an unset field reads as "on" rather than "off".
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Camera_power_state valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * Three cases; forNumber(2) returns CAMERA_POWER_STATE_TOGGLE and forNumber(3) returns null.
     */
    public static Camera_power_state forNumber(int value) {
      switch (value) {
        case 0: return CAMERA_POWER_STATE_ON;
        case 1: return CAMERA_POWER_STATE_OFF;
        case 2: return CAMERA_POWER_STATE_TOGGLE;
        // Null for any number outside 0..2.
        default: return null;
      }
    }

    /**
     * Shared lookup for power states.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Camera_power_state>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Camera_power_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_power_state>() {
            // Same results as forNumber.
            public Camera_power_state findValueByNumber(int number) {
              return Camera_power_state.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // CAMERA_POWER_STATE_OFF, ordinal 1, reads the second value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 17: eighteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(17);
    }

    /**
     * Three-element cache.
     */
    private static final Camera_power_state[] VALUES = values();

    public static Camera_power_state valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only this enum's value descriptors pass.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 2 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Camera_power_state(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Camera_power_state)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Camera_video_source}
   */
  public enum Camera_video_source
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * CAMERA_VIDEO_SOURCE_PRIMARY = 0;
     */
    CAMERA_VIDEO_SOURCE_PRIMARY(0),
    /**
     * CAMERA_VIDEO_SOURCE_SECONDARY = 1;
     */
    CAMERA_VIDEO_SOURCE_SECONDARY(1),
    /**
     * Closes the two video-source constants, 0 and 1.
     */
    ;

    /**
     * CAMERA_VIDEO_SOURCE_PRIMARY = 0;
     */
    public static final int CAMERA_VIDEO_SOURCE_PRIMARY_VALUE = 0;
    /**
     * CAMERA_VIDEO_SOURCE_SECONDARY = 1;
     */
    public static final int CAMERA_VIDEO_SOURCE_SECONDARY_VALUE = 1;


    /**
     * CAMERA_VIDEO_SOURCE_PRIMARY is 0, the value an unset field reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Camera_video_source valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns CAMERA_VIDEO_SOURCE_SECONDARY; forNumber(2) returns null.
     */
    public static Camera_video_source forNumber(int value) {
      switch (value) {
        case 0: return CAMERA_VIDEO_SOURCE_PRIMARY;
        case 1: return CAMERA_VIDEO_SOURCE_SECONDARY;
        // Null for every number except 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup for video sources.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Camera_video_source>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Camera_video_source> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_video_source>() {
            // Delegates to forNumber.
            public Camera_video_source findValueByNumber(int number) {
              return Camera_video_source.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 or 1 selects the matching value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 18: nineteenth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(18);
    }

    /**
     * Two-element cache.
     */
    private static final Camera_video_source[] VALUES = values();

    public static Camera_video_source valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors of other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Descriptor position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Camera_video_source(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Camera_video_source)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Camera_command_trigger_state}
   */
  public enum Camera_command_trigger_state
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT = 0;
     */
    CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT(0),
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START = 1;
     */
    CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START(1),
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP = 2;
     */
    CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP(2),
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE = 3;
     */
    CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE(3),
    /**
     * Closes four trigger states: one photo action (0) and three video actions (1 to 3).
     */
    ;

    /**
     * CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT = 0;
     */
    public static final int CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT_VALUE = 0;
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START = 1;
     */
    public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START_VALUE = 1;
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP = 2;
     */
    public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP_VALUE = 2;
    /**
     * CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE = 3;
     */
    public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE_VALUE = 3;


    /**
     * CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT is 0, so an unset field reads as a single shot.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Camera_command_trigger_state valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(3) returns CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE; forNumber(4) returns null.
     */
    public static Camera_command_trigger_state forNumber(int value) {
      switch (value) {
        case 0: return CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT;
        case 1: return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START;
        case 2: return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP;
        case 3: return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE;
        // Reached for any number outside 0..3.
        default: return null;
      }
    }

    /**
     * Shared lookup for command trigger states.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Camera_command_trigger_state>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Camera_command_trigger_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_command_trigger_state>() {
            // Same answers as forNumber.
            public Camera_command_trigger_state findValueByNumber(int number) {
              return Camera_command_trigger_state.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP, ordinal 2, reads the third value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 19: twentieth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(19);
    }

    /**
     * Four-element cache.
     */
    private static final Camera_command_trigger_state[] VALUES = values();

    public static Camera_command_trigger_state valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check on the descriptor's enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 3 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Camera_command_trigger_state(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Camera_command_trigger_state)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Camera_mission_trigger_state}
   */
  public enum Camera_mission_trigger_state
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * CAMERA_MISSION_TRIGGER_STATE_ON = 0;
     */
    CAMERA_MISSION_TRIGGER_STATE_ON(0),
    /**
     * CAMERA_MISSION_TRIGGER_STATE_OFF = 1;
     */
    CAMERA_MISSION_TRIGGER_STATE_OFF(1),
    /**
     * CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO = 2;
     */
    CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO(2),
    /**
     * CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO = 3;
     */
    CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO(3),
    /**
     * Closes four mission trigger states, numbered 0 through 3; this is a separate type from the
     * command trigger states above, and the same numbers mean different constants there.
     */
    ;

    /**
     * CAMERA_MISSION_TRIGGER_STATE_ON = 0;
     */
    public static final int CAMERA_MISSION_TRIGGER_STATE_ON_VALUE = 0;
    /**
     * CAMERA_MISSION_TRIGGER_STATE_OFF = 1;
     */
    public static final int CAMERA_MISSION_TRIGGER_STATE_OFF_VALUE = 1;
    /**
     * CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO = 2;
     */
    public static final int CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO_VALUE = 2;
    /**
     * CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO = 3;
     */
    public static final int CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO_VALUE = 3;


    /**
     * CAMERA_MISSION_TRIGGER_STATE_ON is 0, so an unset field reads as on.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Camera_mission_trigger_state valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(2) returns CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO, whereas the command enum
     * maps 2 to VIDEO_STOP; numbers must be decoded with the enum of the field they came from.
     */
    public static Camera_mission_trigger_state forNumber(int value) {
      switch (value) {
        case 0: return CAMERA_MISSION_TRIGGER_STATE_ON;
        case 1: return CAMERA_MISSION_TRIGGER_STATE_OFF;
        case 2: return CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO;
        case 3: return CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO;
        // Null for numbers outside 0..3.
        default: return null;
      }
    }

    /**
     * Shared lookup for mission trigger states.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Camera_mission_trigger_state>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Camera_mission_trigger_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_mission_trigger_state>() {
            // Delegates to forNumber.
            public Camera_mission_trigger_state findValueByNumber(int number) {
              return Camera_mission_trigger_state.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO, ordinal 3, reads the fourth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 20: twenty-first enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(20);
    }

    /**
     * Four-element cache.
     */
    private static final Camera_mission_trigger_state[] VALUES = values();

    public static Camera_mission_trigger_state valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Prevents a command-trigger value descriptor from being read as a mission-trigger constant
      // with the same index.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 3 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Camera_mission_trigger_state(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Camera_mission_trigger_state)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Panorama_mode}
   */
  public enum Panorama_mode
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * PANORAMA_MODE_PHOTO = 0;
     */
    PANORAMA_MODE_PHOTO(0),
    /**
     * PANORAMA_MODE_VIDEO = 1;
     */
    PANORAMA_MODE_VIDEO(1),
    /**
     * Closes the two panorama modes, 0 and 1.
     */
    ;

    /**
     * PANORAMA_MODE_PHOTO = 0;
     */
    public static final int PANORAMA_MODE_PHOTO_VALUE = 0;
    /**
     * PANORAMA_MODE_VIDEO = 1;
     */
    public static final int PANORAMA_MODE_VIDEO_VALUE = 1;


    /**
     * PANORAMA_MODE_PHOTO is 0, the value an unset field reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Panorama_mode valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns PANORAMA_MODE_VIDEO; forNumber(2) returns null.
     */
    public static Panorama_mode forNumber(int value) {
      switch (value) {
        case 0: return PANORAMA_MODE_PHOTO;
        case 1: return PANORAMA_MODE_VIDEO;
        // Null except for 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup for panorama modes.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Panorama_mode>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Panorama_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Panorama_mode>() {
            // Forwards to forNumber.
            public Panorama_mode findValueByNumber(int number) {
              return Panorama_mode.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 or 1 selects the matching value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 21: twenty-second enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(21);
    }

    /**
     * Two-element cache.
     */
    private static final Panorama_mode[] VALUES = values();

    public static Panorama_mode valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors of other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Panorama_mode(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Panorama_mode)
  }

  /**
   * <pre>
   * Turn type.
   * </pre>
   *
   * Protobuf enum {@code ugcs.vsm.proto.Turn_type}
   */
  public enum Turn_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * TURN_TYPE_STOP_AND_TURN = 0;
     */
    TURN_TYPE_STOP_AND_TURN(0),
    /**
     * TURN_TYPE_STRAIGHT = 1;
     */
    TURN_TYPE_STRAIGHT(1),
    /**
     * TURN_TYPE_SPLINE = 2;
     */
    TURN_TYPE_SPLINE(2),
    /**
     * TURN_TYPE_BANK_TURN = 3;
     */
    TURN_TYPE_BANK_TURN(3),
    /**
     * Closes four turn types, numbered 0 through 3.
     */
    ;

    /**
     * TURN_TYPE_STOP_AND_TURN = 0;
     */
    public static final int TURN_TYPE_STOP_AND_TURN_VALUE = 0;
    /**
     * TURN_TYPE_STRAIGHT = 1;
     */
    public static final int TURN_TYPE_STRAIGHT_VALUE = 1;
    /**
     * TURN_TYPE_SPLINE = 2;
     */
    public static final int TURN_TYPE_SPLINE_VALUE = 2;
    /**
     * TURN_TYPE_BANK_TURN = 3;
     */
    public static final int TURN_TYPE_BANK_TURN_VALUE = 3;


    /**
     * TURN_TYPE_STOP_AND_TURN is 0, so an unset turn type reads as stop-and-turn.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Turn_type valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(2) returns TURN_TYPE_SPLINE; forNumber(4) returns null.
     */
    public static Turn_type forNumber(int value) {
      switch (value) {
        case 0: return TURN_TYPE_STOP_AND_TURN;
        case 1: return TURN_TYPE_STRAIGHT;
        case 2: return TURN_TYPE_SPLINE;
        case 3: return TURN_TYPE_BANK_TURN;
        // Reached for any number outside 0..3.
        default: return null;
      }
    }

    /**
     * Shared lookup for turn types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Turn_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Turn_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Turn_type>() {
            // Same answers as forNumber.
            public Turn_type findValueByNumber(int number) {
              return Turn_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // TURN_TYPE_BANK_TURN, ordinal 3, reads the fourth value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 22: twenty-third enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(22);
    }

    /**
     * Four-element cache.
     */
    private static final Turn_type[] VALUES = values();

    public static Turn_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only descriptors of this enum type pass.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 3 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Turn_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Turn_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Remote_id_prearm_status}
   */
  public enum Remote_id_prearm_status
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM = 0;
     */
    REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM(0),
    /**
     * REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL = 1;
     */
    REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL(1),
    /**
     * Closes the two prearm statuses, 0 and 1.
     */
    ;

    /**
     * REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM = 0;
     */
    public static final int REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM_VALUE = 0;
    /**
     * REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL = 1;
     */
    public static final int REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL_VALUE = 1;


    /**
     * REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM is 0, so an unset status reads as the passing value, not
     * the failing one; code that must distinguish "not reported" cannot rely on the number alone.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Remote_id_prearm_status valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL; forNumber(2) returns null.
     */
    public static Remote_id_prearm_status forNumber(int value) {
      switch (value) {
        case 0: return REMOTE_ID_PREARM_STATUS_GOOD_TO_ARM;
        case 1: return REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL;
        // Null for any number except 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup for prearm statuses.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Remote_id_prearm_status>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Remote_id_prearm_status> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Remote_id_prearm_status>() {
            // Delegates to forNumber.
            public Remote_id_prearm_status findValueByNumber(int number) {
              return Remote_id_prearm_status.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 or 1 selects the matching value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 23: twenty-fourth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(23);
    }

    /**
     * Two-element cache.
     */
    private static final Remote_id_prearm_status[] VALUES = values();

    public static Remote_id_prearm_status valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check on the descriptor's enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Remote_id_prearm_status(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Remote_id_prearm_status)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Remote_id_operator_id_type}
   */
  public enum Remote_id_operator_id_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * REMOTE_ID_OPERATOR_ID_TYPE_CAA = 0;
     */
    REMOTE_ID_OPERATOR_ID_TYPE_CAA(0),
    /**
     * Closes a one-constant enum whose only value is number 0.
     */
    ;

    /**
     * REMOTE_ID_OPERATOR_ID_TYPE_CAA = 0;
     */
    public static final int REMOTE_ID_OPERATOR_ID_TYPE_CAA_VALUE = 0;


    /**
     * Always 0, since REMOTE_ID_OPERATOR_ID_TYPE_CAA is the only constant.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Remote_id_operator_id_type valueOf(int value) {
      // Alias of forNumber; only 0 resolves.
      return forNumber(value);
    }

    /**
     * Single case: forNumber(0) returns the one constant and any other number, such as 1, returns
     * null.
     */
    public static Remote_id_operator_id_type forNumber(int value) {
      switch (value) {
        case 0: return REMOTE_ID_OPERATOR_ID_TYPE_CAA;
        // Every nonzero number reaches this default.
        default: return null;
      }
    }

    /**
     * Shared lookup for operator id types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Remote_id_operator_id_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Remote_id_operator_id_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Remote_id_operator_id_type>() {
            // Returns the one constant for 0 and null otherwise.
            public Remote_id_operator_id_type findValueByNumber(int number) {
              return Remote_id_operator_id_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() is always 0, so this always reads the first value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 24: twenty-fifth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(24);
    }

    /**
     * One-element cache; only descriptor index 0 is in range.
     */
    private static final Remote_id_operator_id_type[] VALUES = values();

    public static Remote_id_operator_id_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Keeps index-0 descriptors of other enum types from mapping to this enum's single constant.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Any descriptor index other than 0 would be outside this array.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number, always 0 here.
     */
    private final int value;

    private Remote_id_operator_id_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Remote_id_operator_id_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Remote_id_identifier_type}
   */
  public enum Remote_id_identifier_type
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_NONE = 0;
     */
    REMOTE_ID_IDENTIFIER_TYPE_NONE(0),
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_SERIAL_NUMBER = 1;
     */
    REMOTE_ID_IDENTIFIER_TYPE_SERIAL_NUMBER(1),
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_CAA_REGISTRATION_ID = 2;
     */
    REMOTE_ID_IDENTIFIER_TYPE_CAA_REGISTRATION_ID(2),
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID = 3;
     */
    REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID(3),
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID = 4;
     */
    REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID(4),
    /**
     * Closes five identifier types, numbered 0 through 4.
     */
    ;

    /**
     * REMOTE_ID_IDENTIFIER_TYPE_NONE = 0;
     */
    public static final int REMOTE_ID_IDENTIFIER_TYPE_NONE_VALUE = 0;
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_SERIAL_NUMBER = 1;
     */
    public static final int REMOTE_ID_IDENTIFIER_TYPE_SERIAL_NUMBER_VALUE = 1;
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_CAA_REGISTRATION_ID = 2;
     */
    public static final int REMOTE_ID_IDENTIFIER_TYPE_CAA_REGISTRATION_ID_VALUE = 2;
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID = 3;
     */
    public static final int REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID_VALUE = 3;
    /**
     * REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID = 4;
     */
    public static final int REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID_VALUE = 4;


    /**
     * REMOTE_ID_IDENTIFIER_TYPE_NONE is 0, which is also what an unset field reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Remote_id_identifier_type valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(3) returns REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID; forNumber(5) returns null.
     */
    public static Remote_id_identifier_type forNumber(int value) {
      switch (value) {
        case 0: return REMOTE_ID_IDENTIFIER_TYPE_NONE;
        case 1: return REMOTE_ID_IDENTIFIER_TYPE_SERIAL_NUMBER;
        case 2: return REMOTE_ID_IDENTIFIER_TYPE_CAA_REGISTRATION_ID;
        case 3: return REMOTE_ID_IDENTIFIER_TYPE_UTM_ASSIGNED_UUID;
        case 4: return REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID;
        // Null for numbers outside 0..4.
        default: return null;
      }
    }

    /**
     * Shared lookup for identifier types.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Remote_id_identifier_type>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Remote_id_identifier_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Remote_id_identifier_type>() {
            // Same results as forNumber.
            public Remote_id_identifier_type findValueByNumber(int number) {
              return Remote_id_identifier_type.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // REMOTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_ID, ordinal 4, reads the fifth value
      // descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 25: twenty-sixth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(25);
    }

    /**
     * Five-element cache.
     */
    private static final Remote_id_identifier_type[] VALUES = values();

    public static Remote_id_identifier_type valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors of other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 4 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Remote_id_identifier_type(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Remote_id_identifier_type)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Field_semantic}
   */
  public enum Field_semantic
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * FIELD_SEMANTIC_DEFAULT = 0;
     */
    FIELD_SEMANTIC_DEFAULT(0),
    /**
     * FIELD_SEMANTIC_LATITUDE = 1;
     */
    FIELD_SEMANTIC_LATITUDE(1),
    /**
     * FIELD_SEMANTIC_LONGITUDE = 2;
     */
    FIELD_SEMANTIC_LONGITUDE(2),
    /**
     * FIELD_SEMANTIC_ALTITUDE_AMSL = 3;
     */
    FIELD_SEMANTIC_ALTITUDE_AMSL(3),
    /**
     * FIELD_SEMANTIC_ALTITUDE_AGL = 4;
     */
    FIELD_SEMANTIC_ALTITUDE_AGL(4),
    /**
     * FIELD_SEMANTIC_ALTITUDE_RAW = 5;
     */
    FIELD_SEMANTIC_ALTITUDE_RAW(5),
    /**
     * FIELD_SEMANTIC_HEADING = 6;
     */
    FIELD_SEMANTIC_HEADING(6),
    /**
     * FIELD_SEMANTIC_VOLTAGE = 8;
     */
    FIELD_SEMANTIC_VOLTAGE(8),
    /**
     * FIELD_SEMANTIC_AIR_SPEED = 9;
     */
    FIELD_SEMANTIC_AIR_SPEED(9),
    /**
     * FIELD_SEMANTIC_GROUND_SPEED = 10;
     */
    FIELD_SEMANTIC_GROUND_SPEED(10),
    /**
     * FIELD_SEMANTIC_VERTICAL_SPEED = 11;
     */
    FIELD_SEMANTIC_VERTICAL_SPEED(11),
    /**
     * FIELD_SEMANTIC_SATELLITE_COUNT = 12;
     */
    FIELD_SEMANTIC_SATELLITE_COUNT(12),
    /**
     * FIELD_SEMANTIC_GPS_FIX_TYPE = 13;
     */
    FIELD_SEMANTIC_GPS_FIX_TYPE(13),
    /**
     * FIELD_SEMANTIC_ROLL = 14;
     */
    FIELD_SEMANTIC_ROLL(14),
    /**
     * FIELD_SEMANTIC_PITCH = 15;
     */
    FIELD_SEMANTIC_PITCH(15),
    /**
     * FIELD_SEMANTIC_YAW = 16;
     */
    FIELD_SEMANTIC_YAW(16),
    /**
     * FIELD_SEMANTIC_RC_LINK_QUALITY = 17 [deprecated = true];
     */
    @java.lang.Deprecated FIELD_SEMANTIC_RC_LINK_QUALITY(17),
    /**
     * FIELD_SEMANTIC_CURRENT = 18;
     */
    FIELD_SEMANTIC_CURRENT(18),
    /**
     * FIELD_SEMANTIC_GCS_LINK_QUALITY = 19 [deprecated = true];
     */
    @java.lang.Deprecated FIELD_SEMANTIC_GCS_LINK_QUALITY(19),
    /**
     * FIELD_SEMANTIC_FOV_H = 23;
     */
    FIELD_SEMANTIC_FOV_H(23),
    /**
     * FIELD_SEMANTIC_FOV_V = 24;
     */
    FIELD_SEMANTIC_FOV_V(24),
    /**
     * FIELD_SEMANTIC_CONTROL_MODE = 26;
     */
    FIELD_SEMANTIC_CONTROL_MODE(26),
    /**
     * FIELD_SEMANTIC_GROUND_ELEVATION = 27;
     */
    FIELD_SEMANTIC_GROUND_ELEVATION(27),
    /**
     * FIELD_SEMANTIC_ACCEPTANCE_RADIUS = 28;
     */
    FIELD_SEMANTIC_ACCEPTANCE_RADIUS(28),
    /**
     * FIELD_SEMANTIC_LOITER_RADIUS = 29;
     */
    FIELD_SEMANTIC_LOITER_RADIUS(29),
    /**
     * FIELD_SEMANTIC_ICAO = 30;
     */
    FIELD_SEMANTIC_ICAO(30),
    /**
     * FIELD_SEMANTIC_ADSB_MODE = 31;
     */
    FIELD_SEMANTIC_ADSB_MODE(31),
    /**
     * FIELD_SEMANTIC_SQUAWK = 32;
     */
    FIELD_SEMANTIC_SQUAWK(32),
    /**
     * FIELD_SEMANTIC_MILLISECONDS = 33;
     */
    FIELD_SEMANTIC_MILLISECONDS(33),
    /**
     * FIELD_SEMANTIC_CAPACITY_LEVEL = 34;
     */
    FIELD_SEMANTIC_CAPACITY_LEVEL(34),
    /**
     * FIELD_SEMANTIC_FLIGHT_MODE = 35;
     */
    FIELD_SEMANTIC_FLIGHT_MODE(35),
    /**
     * FIELD_SEMANTIC_AUTOPILOT_STATUS = 36;
     */
    FIELD_SEMANTIC_AUTOPILOT_STATUS(36),
    /**
     * FIELD_SEMANTIC_TIMESTAMP = 37;
     */
    FIELD_SEMANTIC_TIMESTAMP(37),
    /**
     * FIELD_SEMANTIC_TEMPERATURE = 38;
     */
    FIELD_SEMANTIC_TEMPERATURE(38),
    /**
     * FIELD_SEMANTIC_HUMIDITY = 39;
     */
    FIELD_SEMANTIC_HUMIDITY(39),
    /**
     * FIELD_SEMANTIC_PRECIPITATION = 42;
     */
    FIELD_SEMANTIC_PRECIPITATION(42),
    /**
     * FIELD_SEMANTIC_DISTANCE = 43;
     */
    FIELD_SEMANTIC_DISTANCE(43),
    /**
     * FIELD_SEMANTIC_ANY = 100;
     */
    FIELD_SEMANTIC_ANY(100),
    /**
     * FIELD_SEMANTIC_NUMERIC = 101;
     */
    FIELD_SEMANTIC_NUMERIC(101),
    /**
     * FIELD_SEMANTIC_BOOL = 104;
     */
    FIELD_SEMANTIC_BOOL(104),
    /**
     * FIELD_SEMANTIC_STRING = 105;
     */
    FIELD_SEMANTIC_STRING(105),
    /**
     * FIELD_SEMANTIC_ENUM = 106;
     */
    FIELD_SEMANTIC_ENUM(106),
    /**
     * FIELD_SEMANTIC_LIST = 107;
     */
    FIELD_SEMANTIC_LIST(107),
    /**
     * FIELD_SEMANTIC_BINARY = 108;
     */
    FIELD_SEMANTIC_BINARY(108),
    /**
     * FIELD_SEMANTIC_REMOTE_ID_PREARM_STATUS = 109;
     */
    FIELD_SEMANTIC_REMOTE_ID_PREARM_STATUS(109),
    /**
     * FIELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE = 110;
     */
    FIELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE(110),
    /**
     * FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_TYPE = 111;
     */
    FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_TYPE(111),
    /**
     * FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES = 112;
     */
    FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES(112),
    /**
     * FIELD_SEMANTIC_LINK_QUALITY = 113;
     */
    FIELD_SEMANTIC_LINK_QUALITY(113),
    /**
     * Closes forty-nine constants whose numbers have gaps (7, 20 to 22, 25, 40 and 41, 44 to 99,
     * 102 and 103 are unused), so here alone in this class ordinal and number differ; the two
     * constants marked deprecated are still ordinary constants that every lookup returns.
     */
    ;

    /**
     * FIELD_SEMANTIC_DEFAULT = 0;
     */
    public static final int FIELD_SEMANTIC_DEFAULT_VALUE = 0;
    /**
     * FIELD_SEMANTIC_LATITUDE = 1;
     */
    public static final int FIELD_SEMANTIC_LATITUDE_VALUE = 1;
    /**
     * FIELD_SEMANTIC_LONGITUDE = 2;
     */
    public static final int FIELD_SEMANTIC_LONGITUDE_VALUE = 2;
    /**
     * FIELD_SEMANTIC_ALTITUDE_AMSL = 3;
     */
    public static final int FIELD_SEMANTIC_ALTITUDE_AMSL_VALUE = 3;
    /**
     * FIELD_SEMANTIC_ALTITUDE_AGL = 4;
     */
    public static final int FIELD_SEMANTIC_ALTITUDE_AGL_VALUE = 4;
    /**
     * FIELD_SEMANTIC_ALTITUDE_RAW = 5;
     */
    public static final int FIELD_SEMANTIC_ALTITUDE_RAW_VALUE = 5;
    /**
     * FIELD_SEMANTIC_HEADING = 6;
     */
    public static final int FIELD_SEMANTIC_HEADING_VALUE = 6;
    /**
     * FIELD_SEMANTIC_VOLTAGE = 8;
     */
    public static final int FIELD_SEMANTIC_VOLTAGE_VALUE = 8;
    /**
     * FIELD_SEMANTIC_AIR_SPEED = 9;
     */
    public static final int FIELD_SEMANTIC_AIR_SPEED_VALUE = 9;
    /**
     * FIELD_SEMANTIC_GROUND_SPEED = 10;
     */
    public static final int FIELD_SEMANTIC_GROUND_SPEED_VALUE = 10;
    /**
     * FIELD_SEMANTIC_VERTICAL_SPEED = 11;
     */
    public static final int FIELD_SEMANTIC_VERTICAL_SPEED_VALUE = 11;
    /**
     * FIELD_SEMANTIC_SATELLITE_COUNT = 12;
     */
    public static final int FIELD_SEMANTIC_SATELLITE_COUNT_VALUE = 12;
    /**
     * FIELD_SEMANTIC_GPS_FIX_TYPE = 13;
     */
    public static final int FIELD_SEMANTIC_GPS_FIX_TYPE_VALUE = 13;
    /**
     * FIELD_SEMANTIC_ROLL = 14;
     */
    public static final int FIELD_SEMANTIC_ROLL_VALUE = 14;
    /**
     * FIELD_SEMANTIC_PITCH = 15;
     */
    public static final int FIELD_SEMANTIC_PITCH_VALUE = 15;
    /**
     * FIELD_SEMANTIC_YAW = 16;
     */
    public static final int FIELD_SEMANTIC_YAW_VALUE = 16;
    /**
     * FIELD_SEMANTIC_RC_LINK_QUALITY = 17 [deprecated = true];
     */
    @java.lang.Deprecated public static final int FIELD_SEMANTIC_RC_LINK_QUALITY_VALUE = 17;
    /**
     * FIELD_SEMANTIC_CURRENT = 18;
     */
    public static final int FIELD_SEMANTIC_CURRENT_VALUE = 18;
    /**
     * FIELD_SEMANTIC_GCS_LINK_QUALITY = 19 [deprecated = true];
     */
    @java.lang.Deprecated public static final int FIELD_SEMANTIC_GCS_LINK_QUALITY_VALUE = 19;
    /**
     * FIELD_SEMANTIC_FOV_H = 23;
     */
    public static final int FIELD_SEMANTIC_FOV_H_VALUE = 23;
    /**
     * FIELD_SEMANTIC_FOV_V = 24;
     */
    public static final int FIELD_SEMANTIC_FOV_V_VALUE = 24;
    /**
     * FIELD_SEMANTIC_CONTROL_MODE = 26;
     */
    public static final int FIELD_SEMANTIC_CONTROL_MODE_VALUE = 26;
    /**
     * FIELD_SEMANTIC_GROUND_ELEVATION = 27;
     */
    public static final int FIELD_SEMANTIC_GROUND_ELEVATION_VALUE = 27;
    /**
     * FIELD_SEMANTIC_ACCEPTANCE_RADIUS = 28;
     */
    public static final int FIELD_SEMANTIC_ACCEPTANCE_RADIUS_VALUE = 28;
    /**
     * FIELD_SEMANTIC_LOITER_RADIUS = 29;
     */
    public static final int FIELD_SEMANTIC_LOITER_RADIUS_VALUE = 29;
    /**
     * FIELD_SEMANTIC_ICAO = 30;
     */
    public static final int FIELD_SEMANTIC_ICAO_VALUE = 30;
    /**
     * FIELD_SEMANTIC_ADSB_MODE = 31;
     */
    public static final int FIELD_SEMANTIC_ADSB_MODE_VALUE = 31;
    /**
     * FIELD_SEMANTIC_SQUAWK = 32;
     */
    public static final int FIELD_SEMANTIC_SQUAWK_VALUE = 32;
    /**
     * FIELD_SEMANTIC_MILLISECONDS = 33;
     */
    public static final int FIELD_SEMANTIC_MILLISECONDS_VALUE = 33;
    /**
     * FIELD_SEMANTIC_CAPACITY_LEVEL = 34;
     */
    public static final int FIELD_SEMANTIC_CAPACITY_LEVEL_VALUE = 34;
    /**
     * FIELD_SEMANTIC_FLIGHT_MODE = 35;
     */
    public static final int FIELD_SEMANTIC_FLIGHT_MODE_VALUE = 35;
    /**
     * FIELD_SEMANTIC_AUTOPILOT_STATUS = 36;
     */
    public static final int FIELD_SEMANTIC_AUTOPILOT_STATUS_VALUE = 36;
    /**
     * FIELD_SEMANTIC_TIMESTAMP = 37;
     */
    public static final int FIELD_SEMANTIC_TIMESTAMP_VALUE = 37;
    /**
     * FIELD_SEMANTIC_TEMPERATURE = 38;
     */
    public static final int FIELD_SEMANTIC_TEMPERATURE_VALUE = 38;
    /**
     * FIELD_SEMANTIC_HUMIDITY = 39;
     */
    public static final int FIELD_SEMANTIC_HUMIDITY_VALUE = 39;
    /**
     * FIELD_SEMANTIC_PRECIPITATION = 42;
     */
    public static final int FIELD_SEMANTIC_PRECIPITATION_VALUE = 42;
    /**
     * FIELD_SEMANTIC_DISTANCE = 43;
     */
    public static final int FIELD_SEMANTIC_DISTANCE_VALUE = 43;
    /**
     * FIELD_SEMANTIC_ANY = 100;
     */
    public static final int FIELD_SEMANTIC_ANY_VALUE = 100;
    /**
     * FIELD_SEMANTIC_NUMERIC = 101;
     */
    public static final int FIELD_SEMANTIC_NUMERIC_VALUE = 101;
    /**
     * FIELD_SEMANTIC_BOOL = 104;
     */
    public static final int FIELD_SEMANTIC_BOOL_VALUE = 104;
    /**
     * FIELD_SEMANTIC_STRING = 105;
     */
    public static final int FIELD_SEMANTIC_STRING_VALUE = 105;
    /**
     * FIELD_SEMANTIC_ENUM = 106;
     */
    public static final int FIELD_SEMANTIC_ENUM_VALUE = 106;
    /**
     * FIELD_SEMANTIC_LIST = 107;
     */
    public static final int FIELD_SEMANTIC_LIST_VALUE = 107;
    /**
     * FIELD_SEMANTIC_BINARY = 108;
     */
    public static final int FIELD_SEMANTIC_BINARY_VALUE = 108;
    /**
     * FIELD_SEMANTIC_REMOTE_ID_PREARM_STATUS = 109;
     */
    public static final int FIELD_SEMANTIC_REMOTE_ID_PREARM_STATUS_VALUE = 109;
    /**
     * FIELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE = 110;
     */
    public static final int FIELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE_VALUE = 110;
    /**
     * FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_TYPE = 111;
     */
    public static final int FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_TYPE_VALUE = 111;
    /**
     * FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES = 112;
     */
    public static final int FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES_VALUE = 112;
    /**
     * FIELD_SEMANTIC_LINK_QUALITY = 113;
     */
    public static final int FIELD_SEMANTIC_LINK_QUALITY_VALUE = 113;


    /**
     * Returns the declared number, not the position: FIELD_SEMANTIC_VOLTAGE has ordinal 7 but
     * number 8, and FIELD_SEMANTIC_LINK_QUALITY has ordinal 48 but number 113.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Field_semantic valueOf(int value) {
      // Alias of forNumber, so the gap numbers also give null here.
      return forNumber(value);
    }

    /**
     * The switch is what makes the gaps work: an array indexed by number would need holes. Tracing
     * forNumber(100): case 100 returns FIELD_SEMANTIC_ANY, while forNumber(7), forNumber(25) and
     * forNumber(102) each fall to the default.
     */
    public static Field_semantic forNumber(int value) {
      switch (value) {
        case 0: return FIELD_SEMANTIC_DEFAULT;
        case 1: return FIELD_SEMANTIC_LATITUDE;
        case 2: return FIELD_SEMANTIC_LONGITUDE;
        case 3: return FIELD_SEMANTIC_ALTITUDE_AMSL;
        case 4: return FIELD_SEMANTIC_ALTITUDE_AGL;
        case 5: return FIELD_SEMANTIC_ALTITUDE_RAW;
        case 6: return FIELD_SEMANTIC_HEADING;
        case 8: return FIELD_SEMANTIC_VOLTAGE;
        case 9: return FIELD_SEMANTIC_AIR_SPEED;
        case 10: return FIELD_SEMANTIC_GROUND_SPEED;
        case 11: return FIELD_SEMANTIC_VERTICAL_SPEED;
        case 12: return FIELD_SEMANTIC_SATELLITE_COUNT;
        case 13: return FIELD_SEMANTIC_GPS_FIX_TYPE;
        case 14: return FIELD_SEMANTIC_ROLL;
        case 15: return FIELD_SEMANTIC_PITCH;
        case 16: return FIELD_SEMANTIC_YAW;
        // The deprecated semantic still resolves from number 17; the deprecation only produces
        // compiler warnings where the constant is named in source.
        case 17: return FIELD_SEMANTIC_RC_LINK_QUALITY;
        case 18: return FIELD_SEMANTIC_CURRENT;
        // Likewise, number 19 still decodes to its deprecated constant rather than to null.
        case 19: return FIELD_SEMANTIC_GCS_LINK_QUALITY;
        case 23: return FIELD_SEMANTIC_FOV_H;
        case 24: return FIELD_SEMANTIC_FOV_V;
        case 26: return FIELD_SEMANTIC_CONTROL_MODE;
        case 27: return FIELD_SEMANTIC_GROUND_ELEVATION;
        case 28: return FIELD_SEMANTIC_ACCEPTANCE_RADIUS;
        case 29: return FIELD_SEMANTIC_LOITER_RADIUS;
        case 30: return FIELD_SEMANTIC_ICAO;
        case 31: return FIELD_SEMANTIC_ADSB_MODE;
        case 32: return FIELD_SEMANTIC_SQUAWK;
        case 33: return FIELD_SEMANTIC_MILLISECONDS;
        case 34: return FIELD_SEMANTIC_CAPACITY_LEVEL;
        case 35: return FIELD_SEMANTIC_FLIGHT_MODE;
        case 36: return FIELD_SEMANTIC_AUTOPILOT_STATUS;
        case 37: return FIELD_SEMANTIC_TIMESTAMP;
        case 38: return FIELD_SEMANTIC_TEMPERATURE;
        case 39: return FIELD_SEMANTIC_HUMIDITY;
        case 42: return FIELD_SEMANTIC_PRECIPITATION;
        case 43: return FIELD_SEMANTIC_DISTANCE;
        case 100: return FIELD_SEMANTIC_ANY;
        case 101: return FIELD_SEMANTIC_NUMERIC;
        case 104: return FIELD_SEMANTIC_BOOL;
        case 105: return FIELD_SEMANTIC_STRING;
        case 106: return FIELD_SEMANTIC_ENUM;
        case 107: return FIELD_SEMANTIC_LIST;
        case 108: return FIELD_SEMANTIC_BINARY;
        case 109: return FIELD_SEMANTIC_REMOTE_ID_PREARM_STATUS;
        case 110: return FIELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE;
        case 111: return FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_TYPE;
        case 112: return FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES;
        case 113: return FIELD_SEMANTIC_LINK_QUALITY;
        // Null for every number in the gaps and for anything below 0 or above 113.
        default: return null;
      }
    }

    /**
     * Shared lookup for field semantics; it preserves the gaps, returning null for unused numbers.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Field_semantic>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Field_semantic> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Field_semantic>() {
            // Delegates to forNumber, so gap numbers give null here too.
            public Field_semantic findValueByNumber(int number) {
              return Field_semantic.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Here ordinal() and the wire number diverge: FIELD_SEMANTIC_ANY has number 100 but ordinal
      // 37, so it reads value descriptor 37; using getNumber() as the index would go past the end
      // of the 49-entry list.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 26: twenty-seventh enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(26);
    }

    /**
     * Forty-nine-element cache; its indexes are positions 0 to 48, never wire numbers.
     */
    private static final Field_semantic[] VALUES = values();

    public static Field_semantic valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects value descriptors of other enum types.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // The descriptor's index is its position, so for the descriptor of number 113 it is 48 and
      // this returns FIELD_SEMANTIC_LINK_QUALITY; indexing by number would fail.
      return VALUES[desc.getIndex()];
    }

    /**
     * Holds the declared wire number, which for this enum cannot be derived from ordinal().
     */
    private final int value;

    private Field_semantic(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Field_semantic)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Device_status_message_code}
   */
  public enum Device_status_message_code
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * UNSPECIFIED = 0;
     */
    UNSPECIFIED(0),
    /**
     * ROUTE_COMPLETED = 1;
     */
    ROUTE_COMPLETED(1),
    /**
     * Closes the two message codes, 0 and 1.
     */
    ;

    /**
     * UNSPECIFIED = 0;
     */
    public static final int UNSPECIFIED_VALUE = 0;
    /**
     * ROUTE_COMPLETED = 1;
     */
    public static final int ROUTE_COMPLETED_VALUE = 1;


    /**
     * UNSPECIFIED is 0, matching what an unset field reads as.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Device_status_message_code valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * forNumber(1) returns ROUTE_COMPLETED; forNumber(2) returns null.
     */
    public static Device_status_message_code forNumber(int value) {
      switch (value) {
        case 0: return UNSPECIFIED;
        case 1: return ROUTE_COMPLETED;
        // Null for any number except 0 and 1.
        default: return null;
      }
    }

    /**
     * Shared lookup for message codes.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Device_status_message_code>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Device_status_message_code> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Device_status_message_code>() {
            // Delegates to forNumber.
            public Device_status_message_code findValueByNumber(int number) {
              return Device_status_message_code.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 or 1 selects the matching value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 27: twenty-eighth enum in the file descriptor.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(27);
    }

    /**
     * Two-element cache.
     */
    private static final Device_status_message_code[] VALUES = values();

    public static Device_status_message_code valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Identity check on the descriptor's enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Position 0 or 1 selects the constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * Per-constant wire number.
     */
    private final int value;

    private Device_status_message_code(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Device_status_message_code)
  }

  /**
   * Protobuf enum {@code ugcs.vsm.proto.Device_status_message_source}
   */
  public enum Device_status_message_source
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * AIRCRAFT = 0;
     */
    AIRCRAFT(0),
    /**
     * SKYHUB = 1;
     */
    SKYHUB(1),
    /**
     * VSM = 2;
     */
    VSM(2),
    /**
     * Closes three message-source constants, numbered 0 through 2.
     */
    ;

    /**
     * AIRCRAFT = 0;
     */
    public static final int AIRCRAFT_VALUE = 0;
    /**
     * SKYHUB = 1;
     */
    public static final int SKYHUB_VALUE = 1;
    /**
     * VSM = 2;
     */
    public static final int VSM_VALUE = 2;


    /**
     * AIRCRAFT is 0, so a message with no source set reads as coming from the aircraft.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Device_status_message_source valueOf(int value) {
      // Alias of forNumber.
      return forNumber(value);
    }

    /**
     * Three cases; forNumber(2) returns VSM and forNumber(3) returns null.
     */
    public static Device_status_message_source forNumber(int value) {
      switch (value) {
        case 0: return AIRCRAFT;
        case 1: return SKYHUB;
        case 2: return VSM;
        // Null for numbers outside 0..2.
        default: return null;
      }
    }

    /**
     * Shared lookup for message sources.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Device_status_message_source>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Device_status_message_source> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Device_status_message_source>() {
            // Same results as forNumber.
            public Device_status_message_source findValueByNumber(int number) {
              return Device_status_message_source.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // ordinal() 0 through 2 selects the matching value descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 28, the last one used: twenty-ninth enum in the file descriptor, so any enum added
      // after this one would take index 29.
      return com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.getDescriptor().getEnumTypes().get(28);
    }

    /**
     * Three-element cache.
     */
    private static final Device_status_message_source[] VALUES = values();

    public static Device_status_message_source valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Only descriptors of this enum type are accepted.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Positions 0 through 2 are valid.
      return VALUES[desc.getIndex()];
    }

    /**
     * Final wire number.
     */
    private final int value;

    private Device_status_message_source(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:ugcs.vsm.proto.Device_status_message_source)
  }


  /**
   * Hands out the file descriptor built by the static block below; every enum's getDescriptor goes
   * through here, and calling it forces that block to run first.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written exactly once, by the static block, during class initialization; it is not final, but
   * nothing else in this class assigns it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor is kept as string literals joined with +, making one array
    // element; the literal form must stay byte-for-byte intact, because the enum descriptor
    // indexes and value positions used above are read from it.
    java.lang.String[] descriptorData = {
      "\n\026vsm/ucs_vsm_defs.proto\022\016ugcs.vsm.proto" +
      "*f\n\tPeer_type\022\024\n\020PEER_TYPE_SERVER\020\000\022\021\n\rP" +
      "EER_TYPE_VSM\020\001\022\031\n\025PEER_TYPE_VSM_ANDROID\020" +
      "\002\022\025\n\021PEER_TYPE_VSM_IOS\020\003*\202\002\n\013Status_code\022" +
      "\r\n\tSTATUS_OK\020\000\022\021\n\rSTATUS_FAILED\020\001\022\032\n\026STA" +
      "TUS_INVALID_COMMAND\020\002\022\030\n\024STATUS_INVALID_" +
      "PARAM\020\003\022\035\n\031STATUS_INVALID_SESSION_ID\020\004\022\026" +
      "\n\022STATUS_IN_PROGRESS\020\005\022\035\n\031STATUS_ALTIMET" +
      "ER_REQUIRED\020\006\022\035\n\031STATUS_LICENSE_CONSTRAIN" +
      "T\020\007\022&\n\"STATUS_ROUTE_DISTANCE_EXCEED_FENC" +
      "E\020\010*F\n\rSeverity_code\022\020\n\014SEVERITY_INF\020\000\022\021" +
      "\n\rSEVERITY_WARN\020\001\022\020\n\014SEVERITY_ERR\020\002*\226\001\n" +
      "\014Vehicle_type\022\027\n\023VEHICLE_TYPE_GROUND\020\000\022\033" +
      "\n\027VEHICLE_TYPE_FIXED_WING\020\001\022\034\n\030VEHICLE_T" +
      "YPE_MULTICOPTER\020\002\022\033\n\027VEHICLE_TYPE_HELICO" +
      "PTER\020\003\022\025\n\021VEHICLE_TYPE_VTOL\020\004*\037\n\nMeta_va" +
      "lue\022\021\n\rMETA_VALUE_NA\020\000*\363\004\n\016Subsystem_typ" +
      "e\022\027\n\023SUBSYSTEM_TYPE_USER\020\000\022$\n SUBSYSTEM_T" +
      "YPE_FLIGHT_CONTROLLER\020\001\022\031\n\025SUBSYSTEM_TYP" +
      "E_GIMBAL\020\002\022\031\n\025SUBSYSTEM_TYPE_CAMERA\020\003\022#\n" +
      "\037SUBSYSTEM_TYPE_ADSB_TRANSPONDER\020\004\022\030\n\024SU" +
      "BSYSTEM_TYPE_WINCH\020\005\022\031\n\025SUBSYSTEM_TYPE_H" +
      "ANGAR\020\006\022\026\n\022SUBSYSTEM_TYPE_GPR\020\007\022 \n\034SUBSY" +
      "STEM_TYPE_ADSB_RECEIVER\020\010\022\037\n\033SUBSYSTEM_T" +
      "YPE_ADSB_VEHICLE\020\t\022\"\n\036SUBSYSTEM_TYPE_WEAT" +
      "HER_STATION\020\n\022\026\n\022SUBSYSTEM_TYPE_VSM\020\013\022\030\n" +
      "\024SUBSYSTEM_TYPE_LIDAR\020\014\022\036\n\032SUBSYSTEM_TYP" +
      "E_RANGEFINDER\020\r\022\034\n\030SUBSYSTEM_TYPE_REMOTE" +
      "_ID\020\016\022/\n+SUBSYSTEM_TYPE_HORIZONTAL_OBSTACL" +
      "E_DETECTOR\020\017\022-\n)SUBSYSTEM_TYPE_VERTICAL_O" +
      "BSTACLE_DETECTOR\020\020\022%\n!SUBSYSTEM_TYPE_OBST" +
      "ACLE_AVOIDANCE\020\021\022\034\n\030SUBSYSTEM_TYPE_ALTIM" +
      "ETER\020\022*\260\001\n\013Device_type\022\027\n\023DEVICE_TYPE_VEH" +
      "ICLE\020\000\022)\n%DEVICE_TYPE_VEHICLE_COMMAND_PRO" +
      "CESSOR\020\001\022\035\n\031DEVICE_TYPE_ADSB_RECEIVER\020\002\022\034" +
      "\n\030DEVICE_TYPE_ADSB_VEHICLE\020\003\022 \n\034DEVICE_T" +
      "YPE_RTK_BASE_STATION\020\004*\236\001\n\014Gps_fix_type" +
      "\022\025\n\021GPS_FIX_TYPE_NONE\020\000\022\023\n\017GPS_FIX_TYPE_2" +
      "D\020\001\022\023\n\017GPS_FIX_TYPE_3D\020\002\022\025\n\021GPS_FIX_TYPE_" +
      "DIFF\020\003\022\032\n\026GPS_FIX_TYPE_RTK_FIXED\020\004\022\032\n\026GP" +
      "S_FIX_TYPE_RTK_FLOAT\020\005*\254\001\n\014Control_mode\022" +
      "\027\n\023CONTROL_MODE_MANUAL\020\000\022\025\n\021CONTROL_MODE" +
      "_AUTO\020\001\022\031\n\025CONTROL_MODE_CLICK_GO\020\002\022\031\n\025CO" +
      "NTROL_MODE_JOYSTICK\020\003\022\035\n\031CONTROL_MODE_AC" +
      "TIVE_TRACK\020\004\022\027\n\023CONTROL_MODE_FIGURE\020\005*\232\001" +
      "\n\013Flight_mode\022\031\n\025FLIGHT_MODE_WAYPOINTS\020\000" +
      "\022\023\n\017FLIGHT_MODE_RTH\020\001\022\024\n\020FLIGHT_MODE_LAND" +
      "\020\002\022\027\n\023FLIGHT_MODE_TAKEOFF\020\003\022\024\n\020FLIGHT_MO" +
      "DE_HOLD\020\004\022\026\n\022FLIGHT_MODE_FIGURE\020\005*\214\001\n\020Au" +
      "topilot_status\022\034\n\030AUTOPILOT_STATUS_STANDB" +
      "Y\020\000\022\033\n\027AUTOPILOT_STATUS_ACTIVE\020\001\022\035\n\031AUTO" +
      "PILOT_STATUS_CRITICAL\020\002\022\036\n\032AUTOPILOT_STA" +
      "TUS_EMERGENCY\020\003*l\n\020Dock_part_status\022\024\n\020D" +
      "OCK_PART_OPENED\020\000\022\024\n\020DOCK_PART_CLOSED\020\001\022" +
      "\025\n\021DOCK_PART_OPENING\020\002\022\025\n\021DOCK_PART_CLOS" +
      "ING\020\003*\206\t\n\021Adsb_emitter_type\022\037\n\033ADSB_EMITT" +
      "ER_TYPE_NO_INFO_A\020\000\022\033\n\027ADSB_EMITTER_TYPE" +
      "_LIGHT\020\001\022\033\n\027ADSB_EMITTER_TYPE_SMALL\020\002\022\033\n" +
      "\027ADSB_EMITTER_TYPE_LARGE\020\003\022\'\n#ADSB_EMITTE" +
      "R_TYPE_HIGH_VORTEX_LARGE\020\004\022\033\n\027ADSB_EMITT" +
      "ER_TYPE_HEAVY\020\005\022&\n\"ADSB_EMITTER_TYPE_HIGH" +
      "_PERFORMANCE\020\006\022 \n\034ADSB_EMITTER_TYPE_ROTO" +
      "RCRAFT\020\007\022\037\n\033ADSB_EMITTER_TYPE_NO_INFO_B\020" +
      "\010\022&\n\"ADSB_EMITTER_TYPE_GLIDER_SAILPLANE\020\t" +
      "\022&\n\"ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR\020\n\022" +
      "\036\n\032ADSB_EMITTER_TYPE_SKYDIVER\020\013\022+\n\'ADSB_" +
      "EMITTER_TYPE_ULTRALIGHT_PARAGLIDER\020\014\022!\n\035A" +
      "DSB_EMITTER_TYPE_RESERVED_13\020\r\022\031\n\025ADSB_EM" +
      "ITTER_TYPE_UAV\020\016\022-\n)ADSB_EMITTER_TYPE_SPA" +
      "CE_TRANS_ATMOSPHERIC\020\017\022\037\n\033ADSB_EMITTER_T" +
      "YPE_NO_INFO_C\020\020\022\'\n#ADSB_EMITTER_TYPE_SURF" +
      "ACE_EMERGENCY\020\021\022%\n!ADSB_EMITTER_TYPE_SURF" +
      "ACE_SERVICE\020\022\022$\n ADSB_EMITTER_TYPE_POINT" +
      "_OBSTACLE\020\023\022&\n\"ADSB_EMITTER_TYPE_CLUSTER" +
      "_OBSTACLE\020\024\022#\n\037ADSB_EMITTER_TYPE_LINE_OBS" +
      "TACLE\020\025\022!\n\035ADSB_EMITTER_TYPE_RESERVED_22" +
      "\020\026\022!\n\035ADSB_EMITTER_TYPE_RESERVED_23\020\027\022\037\n" +
      "\033ADSB_EMITTER_TYPE_NO_INFO_D\020\030\022!\n\035ADSB_EM" +
      "ITTER_TYPE_RESERVED_25\020\031\022!\n\035ADSB_EMITTER_" +
      "TYPE_RESERVED_26\020\032\022!\n\035ADSB_EMITTER_TYPE_R" +
      "ESERVED_27\020\033\022!\n\035ADSB_EMITTER_TYPE_RESERVE" +
      "D_28\020\034\022!\n\035ADSB_EMITTER_TYPE_RESERVED_29\020\035" +
      "\022!\n\035ADSB_EMITTER_TYPE_RESERVED_30\020\036\022!\n\035AD" +
      "SB_EMITTER_TYPE_RESERVED_31\020\037*T\n\024Adsb_alt" +
      "itude_source\022\035\n\031ADSB_ALTITUDE_SOURCE_BAR" +
      "O\020\000\022\035\n\031ADSB_ALTITUDE_SOURCE_GNSS\020\001*W\n\tAds" +
      "b_mode\022\021\n\rADSB_MODE_OFF\020\000\022\022\n\016ADSB_MODE_ST" +
      "BY\020\001\022\020\n\014ADSB_MODE_ON\020\002\022\021\n\rADSB_MODE_ALT" +
      "\020\003*|\n\017Failsafe_action\022\027\n\023FAILSAFE_ACTION_" +
      "RTH\020\000\022\030\n\024FAILSAFE_ACTION_LAND\020\001\022\030\n\024FAILS" +
      "AFE_ACTION_WAIT\020\002\022\034\n\030FAILSAFE_ACTION_CON" +
      "TINUE\020\003*6\n\nRth_action\022\023\n\017RTH_ACTION_LAND" +
      "\020\000\022\023\n\017RTH_ACTION_WAIT\020\001*j\n\022Camera_power_s" +
      "tate\022\031\n\025CAMERA_POWER_STATE_ON\020\000\022\032\n\026CAMER" +
      "A_POWER_STATE_OFF\020\001\022\035\n\031CAMERA_POWER_STAT" +
      "E_TOGGLE\020\002*Y\n\023Camera_video_source\022\037\n\033CAM" +
      "ERA_VIDEO_SOURCE_PRIMARY\020\000\022!\n\035CAMERA_VID" +
      "EO_SOURCE_SECONDARY\020\001*\326\001\n\034Camera_command" +
      "_trigger_state\022,\n(CAMERA_COMMAND_TRIGGER_" +
      "STATE_SINGLE_SHOT\020\000\022,\n(CAMERA_COMMAND_TRI" +
      "GGER_STATE_VIDEO_START\020\001\022+\n\'CAMERA_COMMAN" +
      "D_TRIGGER_STATE_VIDEO_STOP\020\002\022-\n)CAMERA_CO" +
      "MMAND_TRIGGER_STATE_VIDEO_TOGGLE\020\003*\307\001\n\034Ca" +
      "mera_mission_trigger_state\022#\n\037CAMERA_MISS" +
      "ION_TRIGGER_STATE_ON\020\000\022$\n CAMERA_MISSION_" +
      "TRIGGER_STATE_OFF\020\001\022-\n)CAMERA_MISSION_TRI" +
      "GGER_STATE_SINGLE_PHOTO\020\002\022-\n)CAMERA_MISSI" +
      "ON_TRIGGER_STATE_SERIAL_PHOTO\020\003*A\n\rPanora" +
      "ma_mode\022\027\n\023PANORAMA_MODE_PHOTO\020\000\022\027\n\023PANOR" +
      "AMA_MODE_VIDEO\020\001*o\n\tTurn_type\022\033\n\027TURN_TY" +
      "PE_STOP_AND_TURN\020\000\022\026\n\022TURN_TYPE_STRAIGHT\020" +
      "\001\022\024\n\020TURN_TYPE_SPLINE\020\002\022\027\n\023TURN_TYPE_BAN" +
      "K_TURN\020\003*l\n\027Remote_id_prearm_status\022\'\n#R" +
      "EMOTE_ID_PREARM_STATUS_GOOD_TO_ARM\020\000\022(\n$" +
      "REMOTE_ID_PREARM_STATUS_PRE_ARM_FAIL\020\001*@\n" +
      "\032Remote_id_operator_id_type\022\"\n\036REMOTE_ID" +
      "_OPERATOR_ID_TYPE_CAA\020\000*\203\002\n\031Remote_id_id" +
      "entifier_type\022\"\n\036REMOTE_ID_IDENTIFIER_TY" +
      "PE_NONE\020\000\022+\n\'REMOTE_ID_IDENTIFIER_TYPE_S" +
      "ERIAL_NUMBER\020\001\0221\n-REMOTE_ID_IDENTIFIER_T" +
      "YPE_CAA_REGISTRATION_ID\020\002\022/\n+REMOTE_ID_I" +
      "DENTIFIER_TYPE_UTM_ASSIGNED_UUID\020\003\0221\n-REM" +
      "OTE_ID_IDENTIFIER_TYPE_SPECIFIC_SESSION_I" +
      "D\020\004*\263\014\n\016Field_semantic\022\032\n\026FIELD_SEMANTIC" +
      "_DEFAULT\020\000\022\033\n\027FIELD_SEMANTIC_LATITUDE\020\001\022" +
      "\034\n\030FIELD_SEMANTIC_LONGITUDE\020\002\022 \n\034FIELD_S" +
      "EMANTIC_ALTITUDE_AMSL\020\003\022\037\n\033FIELD_SEMANTI" +
      "C_ALTITUDE_AGL\020\004\022\037\n\033FIELD_SEMANTIC_ALTIT" +
      "UDE_RAW\020\005\022\032\n\026FIELD_SEMANTIC_HEADING\020\006\022\032\n" +
      "\026FIELD_SEMANTIC_VOLTAGE\020\b\022\034\n\030FIELD_SEMAN" +
      "TIC_AIR_SPEED\020\t\022\037\n\033FIELD_SEMANTIC_GROUND" +
      "_SPEED\020\n\022!\n\035FIELD_SEMANTIC_VERTICAL_SPEED" +
      "\020\013\022\"\n\036FIELD_SEMANTIC_SATELLITE_COUNT\020\014\022\037" +
      "\n\033FIELD_SEMANTIC_GPS_FIX_TYPE\020\r\022\027\n\023FIELD_" +
      "SEMANTIC_ROLL\020\016\022\030\n\024FIELD_SEMANTIC_PITCH\020" +
      "\017\022\026\n\022FIELD_SEMANTIC_YAW\020\020\022&\n\036FIELD_SEMANT" +
      "IC_RC_LINK_QUALITY\020\021\032\002\010\001\022\032\n\026FIELD_SEMANT" +
      "IC_CURRENT\020\022\022\'\n\037FIELD_SEMANTIC_GCS_LINK_" +
      "QUALITY\020\023\032\002\010\001\022\030\n\024FIELD_SEMANTIC_FOV_H\020\027\022" +
      "\030\n\024FIELD_SEMANTIC_FOV_V\020\030\022\037\n\033FIELD_SEMANT" +
      "IC_CONTROL_MODE\020\032\022#\n\037FIELD_SEMANTIC_GROU" +
      "ND_ELEVATION\020\033\022$\n FIELD_SEMANTIC_ACCEPTA" +
      "NCE_RADIUS\020\034\022 \n\034FIELD_SEMANTIC_LOITER_RA" +
      "DIUS\020\035\022\027\n\023FIELD_SEMANTIC_ICAO\020\036\022\034\n\030FIELD" +
      "_SEMANTIC_ADSB_MODE\020\037\022\031\n\025FIELD_SEMANTIC_S" +
      "QUAWK\020 \022\037\n\033FIELD_SEMANTIC_MILLISECONDS\020!" +
      "\022!\n\035FIELD_SEMANTIC_CAPACITY_LEVEL\020\"\022\036\n\032FI" +
      "ELD_SEMANTIC_FLIGHT_MODE\020#\022#\n\037FIELD_SEMAN" +
      "TIC_AUTOPILOT_STATUS\020$\022\034\n\030FIELD_SEMANTIC_" +
      "TIMESTAMP\020%\022\036\n\032FIELD_SEMANTIC_TEMPERATURE" +
      "\020&\022\033\n\027FIELD_SEMANTIC_HUMIDITY\020\'\022 \n\034FIELD" +
      "_SEMANTIC_PRECIPITATION\020*\022\033\n\027FIELD_SEMAN" +
      "TIC_DISTANCE\020+\022\026\n\022FIELD_SEMANTIC_ANY\020d\022\032" +
      "\n\026FIELD_SEMANTIC_NUMERIC\020e\022\027\n\023FIELD_SEMA" +
      "NTIC_BOOL\020h\022\031\n\025FIELD_SEMANTIC_STRING\020i\022\027\n" +
      "\023FIELD_SEMANTIC_ENUM\020j\022\027\n\023FIELD_SEMANTIC_" +
      "LIST\020k\022\031\n\025FIELD_SEMANTIC_BINARY\020l\022*\n&FIEL" +
      "D_SEMANTIC_REMOTE_ID_PREARM_STATUS\020m\022-\n)F" +
      "IELD_SEMANTIC_REMOTE_ID_OPERATOR_ID_TYPE\020" +
      "n\022,\n(FIELD_SEMANTIC_REMOTE_ID_IDENTIFIER_" +
      "TYPE\020o\0229\n5FIELD_SEMANTIC_HORIZONTAL_OBSTA" +
      "CLE_DETECTOR_DISTANCES\020p\022\037\n\033FIELD_SEMANTI" +
      "C_LINK_QUALITY\020q*B\n\032Device_status_message" +
      "_code\022\017\n\013UNSPECIFIED\020\000\022\023\n\017ROUTE_COMPLETE" +
      "D\020\001*A\n\034Device_status_message_source\022\014\n\010AI" +
      "RCRAFT\020\000\022\n\n\006SKYHUB\020\001\022\007\n\003VSM\020\002B/\n\026com.ugc" +
      "s.ucs.vsm.protoB\023VsmDefinitionsProtoH\003"
    };
    // Builds the descriptor from the serialized data with an empty dependency array, so nothing
    // from other descriptor files is linked in. Anything this call throws escapes the static
    // initializer, which Java reports as ExceptionInInitializerError, and the class then cannot be
    // used for the rest of the run.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
