package com.galberio.venddroid.core;

import android.content.Context;

import com.galberio.venddroid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This is utility class that has methods to handle dictionaries.
 * This class can't be instantiated.
 */
public class Dictionaries {
  /**
   * Don't let instantiate.
   * @throws UnsupportedOperationException on any attempt to create instance of this
   *     class.
   */
  private Dictionaries() {
    // Thrown even through reflection, so nothing ever holds an instance.
    throw new UnsupportedOperationException
      ("You cannot create instance of Dictionaries.");
  }

  /**
   * Map that is used to translate string names of document types into
   * integers.
   *
   * Into map values are numbers indexes of String array DocumentsTypes 
   */
  private static Map<String, Integer> DocumentTypesToInteger = null;

  /**
   * Map that is used to translate string names of payment types into
   * integers.
   *
   * Into map values are numbers indexes of String array PaymentTypes 
   */
  private static Map<String, Integer> PaymentTypesToInteger = null;

  /**
   * Array used to translate Strings representing document types into
   * Integers
   */
  private static String[] DocumentTypes = null;

  /**
   * Array used to translate Strings representing payment types into
   * Integers.
   */
  private static String[] PaymentTypes = null;

  /**
   * Static method that is used to get Integer representing given document
   * type. Document type is given as String.
   *
   * @param docType Name of String, for which we want to obtain an
   *    Integer. Name has to be the same as one of R.array.DocumentTypes. 
   *
   * @param cxt Context that is requested to get document type names.
   *
   * @return Integer repesenting given document type.
   *
   * @exception NullPointerException if docType or cxt is null.
   *
   * @exception IllegalArgumentException if docType does not match any of
   *    document types.
   */
  public static int getDocumentTypeId(String docType, Context cxt) {

    // Checked before the lazy init so a null context fails here and not inside getResources.
    if (docType == null || cxt == null) {
      throw new NullPointerException();
    }

    // Init happens once; later calls reuse the map even if a different Context or locale is
    // passed. There is no locking, so concurrent first calls may both build the map.
    if (DocumentTypesToInteger == null) {
      initDocumentTypesToInteger(cxt);
    }

    // containsKey is checked before get because unboxing a null Integer would throw
    // NullPointerException instead.
    if (!DocumentTypesToInteger.containsKey(docType)) {
      throw new IllegalArgumentException(docType + " is not a document type.");
    }

    return DocumentTypesToInteger.get(docType);
  }

  /**
   * Static method that is used to initialize DocumentTypesToInteger map.
   *
   * @param cxt Context that is requested to get document type names.
   */
  private static void initDocumentTypesToInteger(Context cxt) {

    // The array and the map are filled together, so either null check finds both ready.
    DocumentTypes = cxt.getResources().getStringArray(R.array.DocumentTypes);

    DocumentTypesToInteger = new HashMap<String, Integer>();

    // Each name maps to its array index; if a name appears twice, the last index wins.
    for (int i = 0; i < DocumentTypes.length; ++i) {
      DocumentTypesToInteger.put(DocumentTypes[i], i);
    }
  }

  /**
   * Static method that is used to get String representing document type
   * given by its integer number.
   *
   * @param docType Number of document type, for which we want to obtain
   *     it's name as a String. docType has to be indeks to R.array.DocumentTypes
   *
   * @param cxt Context that is requested to get document type names.
   *
   * @return Name of given document type.
   *
   * @exception NullPointerException if cxt is null.
   */
  public static String getDocumentType(int docType, Context cxt) {

    if (cxt == null) {
      throw new NullPointerException();
    }

    // An index outside the array throws ArrayIndexOutOfBoundsException; no range check is made.
    if (DocumentTypes == null) {
      initDocumentTypesToInteger(cxt);
    }

    return DocumentTypes[docType];
  }

  /**
   * Static method that is used to get Integer representing given payment
   * type. Payment type is given as String.
   *
   * @param paymentType Name of String, for which we want to obtain an
   *    Integer. Name has to be the same as one of R.array.PaymentTypes. 
   *
   * @param cxt Context that is requested to get payment type names.
   *
   * @return Integer repesenting given payment type.
   *
   * @exception NullPointerException if paymentType or cxt is null.
   *
   * @exception IllegalArgumentException if paymentType does not match any
   *     of payment types.
   */
  public static int getPaymentTypeId(String paymentType, Context cxt) {

    if (paymentType == null || cxt == null) {
      throw new NullPointerException();
    }

    // Same once-only lazy init as for document types; it is tied to the first Context's resources.
    if (PaymentTypesToInteger == null) {
      initPaymentTypesToInteger(cxt);
    }

    if (!PaymentTypesToInteger.containsKey(paymentType)) {
      throw new IllegalArgumentException(paymentType + 
          " is not a payment type.");
    }

    return PaymentTypesToInteger.get(paymentType);
  }

  /**
   * Static method that is used to get String representing payment type
   * given by its integer number.
   *
   * @param paymentType Number of payment type, for which we want to obtain
   *     it's name as a String. paymentType has to be indeks to R.array.PaymentTypes
   *
   * @param cxt Context that is requested to get payment type names.
   *
   * @return Name of given payment type.
   *
   * @exception NullPointerException if cxt is null.
   */
  public static String getPaymentType(int paymentType, Context cxt) {

    if (cxt == null) {
      throw new NullPointerException();
    }

    if (PaymentTypes == null) {
      initPaymentTypesToInteger(cxt);
    }

    // Index must lie in 0 to length-1 of R.array.PaymentTypes.
    return PaymentTypes[paymentType];
  }

  /**
   * Static method that is used to initialize PaymentTypesToInteger map.
   *
   * @param cxt Context that is requested to get payment type names.
   */
  private static void initPaymentTypesToInteger(Context cxt) {

    // Public callers already reject a null context, so reaching this counts as an internal error.
    if (cxt == null) {
      throw new AssertionError();
    }

    PaymentTypes = cxt.getResources().getStringArray(R.array.PaymentTypes);

    PaymentTypesToInteger = new HashMap<String, Integer>();

    for (int i = 0; i < PaymentTypes.length; ++i) {
      PaymentTypesToInteger.put(PaymentTypes[i], i);
    }
  }
}
