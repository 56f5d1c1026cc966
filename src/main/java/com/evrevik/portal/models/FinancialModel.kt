/*
 * Holds one mutable snapshot of dashboard figures: nullable work order and quote counts, client
 * payments, and a selected month and year, plus gross income, expenses, payroll and net income for
 * this month, last month, this year, last year and the selected month and year, each amount
 * starting at 0.0.
 */
package com.evrevik.portal.models

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so changing any var
 * also changes the hash; null in the count fields stays distinct from zero, while the amount
 * fields cannot be null.
 */
data class FinancialModel(
    //dashboard metrics
    var openWoCount: Int? = null,
    var completedWoCount: Int? = null,
    var holdWoCount: Int? = null,
    var canceledWoCount: Int? = null,
    var openQuoteCount: Int? = null,
    var approvedQuoteCount: Int? = null,
    var deniedQuoteCount: Int? = null,
    var clientPayments: Double? = null,
    // Month/Year Selector Variables
    var selectedMonth: Int? = null,
    var selectedYear: Int? = null,
//Gross Income Metrics
    var thisMonthsGrossIncome: Double = 0.0,
    var lastMonthsGrossIncome: Double = 0.0,
    var thisYearsGrossIncome: Double = 0.0,
    var lastYearsGrossIncome: Double = 0.0,
    var selectedMonthGrossIncome: Double = 0.0,
    var selectedYearGrossIncome: Double = 0.0,
// Expenses
    var thisMonthsExpenses: Double = 0.0,
    var lastMonthsExpenses: Double = 0.0,
    var thisYearsExpenses: Double = 0.0,
    var lastYearsExpenses: Double = 0.0,
    var selectedMonthExpenses: Double = 0.0,
    var selectedYearExpenses: Double = 0.0,
//Payroll
    var thisMonthsPayroll: Double = 0.0,
    var lastMonthsPayroll: Double = 0.0,
    var thisYearsPayroll: Double = 0.0,
    var lastYearsPayroll: Double = 0.0,
    var selectedMonthPayroll: Double = 0.0,
    var selectedYearPayroll: Double = 0.0,
// Net Income
    var thisMonthsNetIncome: Double = 0.0,
    var lastMonthsNetIncome: Double = 0.0,
    var thisYearsNetIncome: Double = 0.0,
    var lastYearsNetIncome: Double = 0.0,
    var selectedMonthNetIncome: Double = 0.0,
    var selectedYearNetIncome: Double = 0.0,

)
