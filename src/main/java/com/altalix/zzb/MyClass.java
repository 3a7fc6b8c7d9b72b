/*
 * Holds a nested message as plain public fields: a header, a body with a paged list of multi-quote
 * records, and outer Code, Type and Text fields. Every class nested here is a non-static inner
 * class, and no class declares methods.
 */
package com.altalix.zzb;

import java.util.List;

public class MyClass {

  public MSM_HEADER MSM_HEADER;
  /**
   * Because this is a non-static inner class, creating it needs an outer instance, as in outer.new
   * MSM_HEADER().
   */
  public class MSM_HEADER {
    public String CmdId;
    public String CmdModule;
    public String CmdVer;
    public String CmdType;
  }


  public Body Body;
  public class Body {
    public Success Success;
    public class Success {
      public multiQuoteInstanceList multiQuoteInstanceList;
      public class multiQuoteInstanceList {
        /**
         * max, offset and the total are strings, so paging math needs parsing first; for example,
         * offset "20" with max "10" gives the third page.
         */
        public String max;
        public String multiQuoteInstanceTotal;
        public String offset;
        /**
         * The field and its element class share a name, and Java tells them apart by context.
         */
        public List<multiQuoteInstance> multiQuoteInstance;
        public class multiQuoteInstance {
          public String lastUpdated;
          public String dateCreated;
          public String status;
          public vehicleEnquiryInstance vehicleEnquiryInstance;
          public class vehicleEnquiryInstance {
            public String currentState;
            /**
             * calcResult and quoteResult each carry only a totalPrice string, and both sit side by
             * side on the enquiry.
             */
            public calcResult calcResult;
            public class calcResult {
              public String totalPrice;
            }
            public String vehicleEnquiryId;
            public String message;
            public quoteResult quoteResult;
            public class quoteResult {
              public String totalPrice;
            }
            public company company;
            public class company {
              public String companyId;
              public String fullName;
              public String shortName;
            }
            public String insureWay;
            public attrs attrs;
            public class attrs {
              /**
               * Attributes are a list of key/value rows rather than a map, so order and duplicate
               * keys are kept.
               */
              public List<row> row;
              public class row {
                public String value;
                public String key;
              }
            }
          }
          public String multiQuoteId;
          public String processType;
          public String insuredName;
          public String ownerName;
          public String processStatus;
          public String licensePlate;
        }
      }
    }
  }


  /**
   * These result fields sit on the outer object beside MSM_HEADER and Body, not inside Body.
   */
  public String Code;
  public String Type;
  public String Text;
}
